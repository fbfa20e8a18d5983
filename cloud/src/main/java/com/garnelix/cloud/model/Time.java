/*
 * Time of day held as hour and minutes, converted to and from an HHmm string through
 * java.util.Date and a per-thread SimpleDateFormat.
 */
package com.garnelix.cloud.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class Time {
    /**
     * One formatter per thread because SimpleDateFormat is not safe to share.
     */
    private static final ThreadLocal<SimpleDateFormat> timeFormat = ThreadLocal.withInitial(() -> new SimpleDateFormat("HHmm"));

    private int hour;
    private int minutes;

    public Time() {
        this(new java.util.Date());
    }

    public Time(int hour, int minutes) {
        this.hour = hour;
        this.minutes = minutes;
    }

    public Time(java.util.Date date) {
        this.hour = date.getHours();
        this.minutes = date.getMinutes();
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

    /**
     * Parsing 0930 gives hour 9 and minutes 30; null gives null, and text the pattern cannot read
     * throws ParseException.
     */
    public static Time parse(String value) throws ParseException {
        if (value == null) {
            return (null);
        }
        return (new Time(Time.timeFormat.get().parse(value)));
    }

    @Override
    public final String toString() {
        // Starts from the current date and time, whose day and seconds the HHmm pattern ignores;
        // out-of-range values roll over, e.g. hour 8 with minutes 75 prints 0915.
        final java.util.Date date = new java.util.Date();
        date.setHours(hour);
        date.setMinutes(minutes);

        return (Time.timeFormat.get().format(date));
    }
}
