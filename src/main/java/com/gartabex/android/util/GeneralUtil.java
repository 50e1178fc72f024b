package com.gartabex.android.util;

import android.content.Context;
import android.content.Intent;

import app.ads4.AppInfo;

/**
 * General app helpers; the version and intent descriptions are those of {@link AppInfo}.
 */
public final class GeneralUtil {

    /** Set on builds where the landing page's logo opens the debug settings. */
    public static boolean shouldOverrideDebug = false;

    private GeneralUtil() {
    }

    public static String getAppVersion(Context context) {
        return AppInfo.getAppVersion(context);
    }

    public static String showIntentData(Intent intent) {
        return AppInfo.describeIntent(intent);
    }
}
