package app.ads4;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates and times as the screens show them.
 */
public final class DateFormatter {

    private DateFormatter() {
    }

    /** A message or call time: the time of day for today, else the date. */
    public static String formatTimestamp(Context context, long timestamp) {
        Date date = new Date(timestamp);
        if (DateUtils.isToday(timestamp)) {
            return DateFormat.getTimeFormat(context).format(date);
        }
        return DateFormat.getDateFormat(context).format(date);
    }

    /** A calendar date (an expiry, a ledger entry). */
    public static String formatDate(long timestamp) {
        return new SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(new Date(timestamp));
    }
}
