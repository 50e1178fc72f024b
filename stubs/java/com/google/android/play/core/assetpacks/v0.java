// Stand-in for a Play Core asset-pack internal (R8-renamed) status rules.
package com.google.android.play.core.assetpacks;

public final class v0 {

    private v0() {
    }

    /** Whether an update from oldStatus to newStatus is stale. */
    public static boolean c(int oldStatus, int newStatus) {
        return false;
    }

    /** Whether a status ends the session. */
    public static boolean d(int status) {
        return false;
    }
}
