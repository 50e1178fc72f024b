package com.lorlavel.tplib.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

/**
 * Screen-kind checks that choose between the phone and tablet layouts.
 */
public final class UIUtils {

    private UIUtils() {
    }

    public static boolean isHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isHoneycombTablet(Context context) {
        return isHoneycomb() && (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }
}
