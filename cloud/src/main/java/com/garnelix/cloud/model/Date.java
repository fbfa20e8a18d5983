/*
 * Calendar date held as year, month and day ints, converted to and from a yyyyMMdd string through
 * java.util.Date and a per-thread SimpleDateFormat.
 */
package com.garnelix.cloud.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class Date {
    /**
     * SimpleDateFormat keeps mutable state while parsing and formatting, so each thread gets its
     * own instance.
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormat = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyyMMdd"));

    private int year;
    private int month;
    private int day;

    public Date() {
        this(new java.util.Date());
    }

    public Date(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public Date(java.util.Date date) {
        this.year = date.getYear() + 1900;
        // getMonth is zero-based, so month stays 0 to 11 throughout this class; toString passes it
        // back unchanged and the formatter prints month 0 as 01.
        this.month = date.getMonth();
        this.day = date.getDate();
    }

    public final int getYear() {
        return (year);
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

    public static Date parse(String value) throws ParseException {
        if (value == null) {
            return (null);
        }
        // Parsing uses the default time zone; text the pattern cannot read throws ParseException.
        return (new Date(Date.dateFormat.get().parse(value)));
    }

    @Override
    public final String toString() {
        // Fields are not range-checked, and java.util.Date rolls out-of-range values over, so
        // month 12 prints as month 01 of the following year.
        java.util.Date date = new java.util.Date(year - 1900, month, day);
        return Date.dateFormat.get().format(date);
    }
}
