/*
 * Keeps one shared ActionBarBackClickListener that builds an EncoderField named "errorCode" on
 * class load; encode casts its first argument to zzdz and its second to ClickListeners, so
 * arguments of other types end in a ClassCastException.
 */
package com.google.android.gms.internal.mlkit_smart_reply_bundled;

import androidx.appcompat.view.ClassNames;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoding.EncoderField;
import encoding.ActionBarBackClickListener;
import encoding.ClickListeners;

final class zzez implements ActionBarBackClickListener {
    /**
     * This instance is created before zzb is assigned, which works because the private constructor
     * reads no static field.
     */
    public static final zzez zza = new zzez();
    private static final EncoderField zzb;

    static {
        Annotation annotation = ClassNames.c(1);
        HashMap hashMap = new HashMap<>();
        hashMap.put(annotation.annotationType(), annotation);
        zzb = new EncoderField("errorCode", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap), null);
    }

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        zzdz value = (zzdz) obj;
        ClickListeners clickListeners = (ClickListeners) obj2;
        // Encoding always fails here with a NullPointerException.
        throw null;
    }

    private zzez() {
    }
}
