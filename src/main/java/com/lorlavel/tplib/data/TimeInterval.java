package com.lorlavel.tplib.data;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A span of milliseconds; from the epoch it is a point in time (a timestamp or a birth date).
 */
public class TimeInterval implements Comparable<TimeInterval> {

    private final long millis;

    /** Now. */
    public TimeInterval() {
        this(System.currentTimeMillis());
    }

    public TimeInterval(long millis) {
        this.millis = millis;
    }

    public static TimeInterval yearMonthDay(int year, int month, int day) {
        return yearMonthDayHourMinuteSecond(year, month, day, 0, 0, 0);
    }

    /** The given local date and time; month counts from 1. */
    public static TimeInterval yearMonthDayHourMinuteSecond(int year, int month, int day, int hour, int minute, int second) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute, second);
        return new TimeInterval(c.getTimeInMillis());
    }

    public long getMillis() {
        return millis;
    }

    private Calendar calendar() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c;
    }

    public int getYear() {
        return calendar().get(Calendar.YEAR);
    }

    /** Month from 1 to 12. */
    public int getMonth() {
        return calendar().get(Calendar.MONTH) + 1;
    }

    public int getDay() {
        return calendar().get(Calendar.DAY_OF_MONTH);
    }

    /** This date the given number of years earlier. */
    public TimeInterval dateYearsAgo(int years) {
        Calendar c = calendar();
        c.add(Calendar.YEAR, -years);
        return new TimeInterval(c.getTimeInMillis());
    }

    public boolean isToday() {
        Calendar now = Calendar.getInstance();
        Calendar c = calendar();
        return now.get(Calendar.YEAR) == c.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR);
    }

    public String toShortFormat() {
        return toShortFormat(true);
    }

    /** The date in short form; with showTime, a time of today shows as the time only. */
    public String toShortFormat(boolean showTime) {
        Date date = new Date(millis);
        if (showTime && isToday()) {
            return DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
        }
        return DateFormat.getDateInstance(DateFormat.SHORT).format(date);
    }

    /** The date with its time, in medium and short form. */
    public String toFullFormat() {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(millis));
    }

    @Override
    public int compareTo(TimeInterval other) {
        return Long.compare(millis, other.millis);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TimeInterval && ((TimeInterval) o).millis == millis;
    }

    @Override
    public int hashCode() {
        return (int) (millis ^ (millis >>> 32));
    }
}
