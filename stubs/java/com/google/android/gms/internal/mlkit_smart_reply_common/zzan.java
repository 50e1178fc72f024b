// Stand-in for an ML Kit smart-reply internal options value.
package com.google.android.gms.internal.mlkit_smart_reply_common;

public final class zzan {

    public final int value;

    public zzan(int value) {
        this.value = value;
    }
}
