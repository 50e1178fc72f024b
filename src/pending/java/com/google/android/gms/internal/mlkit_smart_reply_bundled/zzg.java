/*
 * Static helpers for strings that may be null.
 */
package com.google.android.gms.internal.mlkit_smart_reply_bundled;

import java.util.logging.Logger;

final class zzg {
    private static final Logger zza = Logger.getLogger(zzg.class.getName());
    private static final zzf zzb = new zzf(null);

    private zzg() {
    }

    /**
     * Returns the empty string for null and any other value unchanged.
     */
    public static String zza(String string) {
        return string == null ? "" : string;
    }

    /**
     * True for null or length zero; a string of spaces counts as non-empty.
     */
    public static boolean zzb(String string) {
        return string == null || string.isEmpty();
    }
}
