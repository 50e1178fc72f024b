// Stand-in for the old Facebook Android SDK's helpers: clearing the sign-in cookies.
package com.facebook.android;

import android.content.Context;
import android.webkit.CookieManager;

public final class Util {

    private Util() {
    }

    public static void clearCookies(Context context) {
        CookieManager.getInstance().removeAllCookies(null);
    }
}
