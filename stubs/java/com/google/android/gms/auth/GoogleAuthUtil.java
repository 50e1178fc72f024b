// Stand-in for Google Play services' token utility (com.google.android.gms.auth.GoogleAuthUtil).
package com.google.android.gms.auth;

import android.content.Context;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    /** Nothing caches Google tokens here, so there is nothing to drop. */
    public static void invalidateToken(Context context, String token) {
    }
}
