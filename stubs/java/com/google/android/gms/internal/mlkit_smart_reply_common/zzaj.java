// Stand-in for an ML Kit smart-reply internal options builder.
package com.google.android.gms.internal.mlkit_smart_reply_common;

public final class zzaj {

    private int value;

    public zzaj zza(int value) {
        this.value = value;
        return this;
    }

    public zzan zzb() {
        return new zzan(value);
    }
}
