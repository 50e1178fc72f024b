package app.common.util.text;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Text helpers of the older screens.
 */
public final class Logger {

    private Logger() {
    }

    /** Shows the fragment's string resource in the view. */
    public static void setTextResource(Fragment fragment, int resId, TextView view) {
        view.setText(fragment.getString(resId));
    }
}
