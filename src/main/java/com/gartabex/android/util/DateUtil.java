package com.gartabex.android.util;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.Locale;

/**
 * Dates as the app shows and reports them.
 */
public final class DateUtil {

    private DateUtil() {
    }

    /** The time of a message of today, the day and month of one of this year, else the full date. */
    public static String getChatHistoryDate(Context context, long timestamp) {
        if (DateUtils.isToday(timestamp)) {
            return DateFormat.getTimeFormat(context).format(timestamp);
        }
        int flags = getYear(timestamp) == Calendar.getInstance().get(Calendar.YEAR)
                ? DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_MONTH
                : DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NUMERIC_DATE;
        return DateUtils.formatDateTime(context, timestamp, flags);
    }

    public static int getYear(long timestamp) {
        return calendar(timestamp).get(Calendar.YEAR);
    }

    /** The English name of the month, e.g. "January". */
    public static String getMonthFull(long timestamp) {
        return calendar(timestamp).getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.US);
    }

    public static int getDay(long timestamp) {
        return calendar(timestamp).get(Calendar.DAY_OF_MONTH);
    }

    private static Calendar calendar(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        return calendar;
    }
}
