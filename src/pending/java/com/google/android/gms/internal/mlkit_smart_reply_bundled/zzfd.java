/*
 * Keeps one shared ActionBarBackClickListener holding a single EncoderField named "format", tagged
 * with ClassNames.c(1); encode casts its arguments to zzmq and ClickListeners.
 */
package com.google.android.gms.internal.mlkit_smart_reply_bundled;

import androidx.appcompat.view.ClassNames;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoding.EncoderField;
import encoding.ActionBarBackClickListener;
import encoding.ClickListeners;

final class zzfd implements ActionBarBackClickListener {
    /**
     * This instance is built before zzb is set, which works because the private constructor uses
     * no static state.
     */
    public static final zzfd zza = new zzfd();
    private static final EncoderField zzb;

    static {
        Annotation annotation = ClassNames.c(1);
        HashMap hashMap = new HashMap<>();
        hashMap.put(annotation.annotationType(), annotation);
        zzb = new EncoderField("format", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap), null);
    }

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        zzmq value = (zzmq) obj;
        ClickListeners clickListeners = (ClickListeners) obj2;
        // Encoding always fails here with a NullPointerException.
        throw null;
    }

    private zzfd() {
    }
}
