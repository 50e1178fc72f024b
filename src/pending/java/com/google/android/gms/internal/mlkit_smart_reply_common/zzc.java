/*
 * Mutable holder for a String, an Object and another zzc reference.
 */
package com.google.android.gms.internal.mlkit_smart_reply_common;

final class zzc {
    public String zza;
    public zzc zzc;
    public Object zzb;

    private zzc() {
    }

    public zzc(zzb marker) {
    }
}
