package app.common.util.text;

import android.util.Log;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;

/**
 * Text and log helpers of the older screens.
 */
public final class Logger {

    private Logger() {
    }

    /** A dialog tag of the class: its name followed by the suffix. */
    public static String classTag(Class<?> cls, StringBuilder builder, String suffix) {
        return builder.append(cls.getName()).append(suffix).toString();
    }

    public static StringBuilder builder(String text) {
        return new StringBuilder(text);
    }

    /** Logs the message followed by the list's size. */
    public static void logSize(List<?> list, StringBuilder message, String tag) {
        Log.d(tag, message.append(list.size()).toString());
    }

    /** Shows the fragment's string resource in the view. */
    public static void setTextResource(Fragment fragment, int resId, TextView view) {
        view.setText(fragment.getString(resId));
    }
}
