// Stand-in for a Google Mobile Ads internal logger; its lines go nowhere.
package com.google.android.gms.internal.ads;

public final class zzer {

    private zzer() {
    }

    public static void zze(String tag, String message) {
    }
}
