/*
 * Date plus hour and minute held as ints and converted to and from a yyyyMMddHHmm string through
 * java.util.Date and a per-thread SimpleDateFormat; seconds are dropped.
 */
package com.garnelix.cloud.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class DateTime {
    /**
     * One formatter per thread, since SimpleDateFormat is not safe to share across threads.
     */
    private static final ThreadLocal<SimpleDateFormat> dateTimeFormat = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyyMMddHHmm"));

    private int year;
    private int month;
    private int day;
    private int hour;
    private int minutes;

    /**
     * Takes the current local date and time, truncated to the minute.
     */
    public DateTime() {
        this(new java.util.Date());
    }

    public DateTime(int year, int month, int day, int hour, int minutes) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minutes = minutes;
    }

    public DateTime(java.util.Date date) {
        this.year = date.getYear() + 1900;
        // Month is zero-based (0 to 11) as java.util.Date returns it, and hour runs 0 to 23.
        this.month = date.getMonth();
        this.day = date.getDate();
        this.hour = date.getHours();
        this.minutes = date.getMinutes();
    }

    public final int getYear() {
        return (this.year);
    }

    public final void setYear(int year) {
        this.year = year;
    }

    public final int getMonth() {
        return (this.month);
    }

    public final void setMonth(int month) {
        this.month = month;
    }

    public final int getDay() {
        return (this.day);
    }

    public final void setDay(int day) {
        this.day = day;
    }

    public final int getHour() {
        return (this.hour);
    }

    public final void setHour(int hour) {
        this.hour = hour;
    }

    public final int getMinutes() {
        return (this.minutes);
    }

    public final void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public static DateTime parse(String value) throws ParseException {
        if (value == null) {
            return (null);
        }
        // Null input gives null; any other string must begin with text the pattern can read, or
        // ParseException is thrown.
        return (new DateTime(DateTime.dateTimeFormat.get().parse(value)));
    }

    @Override
    public final String toString() {
        // Values are not checked and out-of-range ones roll over, e.g. hour 9 with minutes 60
        // comes out as 1000 in the time part.
        java.util.Date date = new java.util.Date(year - 1900, month, day, hour, minutes);
        return (DateTime.dateTimeFormat.get().format(date));
    }
}
