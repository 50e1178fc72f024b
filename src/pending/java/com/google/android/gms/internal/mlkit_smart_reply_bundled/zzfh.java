/*
 * Keeps one shared ActionBarBackClickListener whose static block builds three EncoderFields,
 * "inferenceCommonLogEvent", "options" and "imageInfo", numbered 1 to 3 through ClassNames.c.
 * encode casts its first argument to zziw and its second to ClickListeners, so arguments of other
 * types end in a ClassCastException.
 */
package com.google.android.gms.internal.mlkit_smart_reply_bundled;

import androidx.appcompat.view.ClassNames;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoding.EncoderField;
import encoding.ActionBarBackClickListener;
import encoding.ClickListeners;

final class zzfh implements ActionBarBackClickListener {
    /**
     * Because the constructor is private, this is the only instance. It exists before zzb to zzd
     * are assigned, which works while the constructor reads no static field.
     */
    public static final zzfh zza = new zzfh();
    private static final EncoderField zzb;
    private static final EncoderField zzc;
    private static final EncoderField zzd;

    static {
        // Every descriptor is built the same way: one annotation, put in a fresh HashMap under its
        // annotationType(), then passed through Shorthands.k into a new EncoderField, so no two
        // fields share a map.
        Annotation annotation = ClassNames.c(1);
        HashMap hashMap = new HashMap<>();
        hashMap.put(annotation.annotationType(), annotation);
        zzb = new EncoderField("inferenceCommonLogEvent", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap), null);
        Annotation annotation2 = ClassNames.c(2);
        HashMap hashMap2 = new HashMap<>();
        hashMap2.put(annotation2.annotationType(), annotation2);
        zzc = new EncoderField("options", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap2), null);
        Annotation annotation3 = ClassNames.c(3);
        HashMap hashMap3 = new HashMap<>();
        hashMap3.put(annotation3.annotationType(), annotation3);
        zzd = new EncoderField("imageInfo", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap3), null);
    }

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        zziw value = (zziw) obj;
        ClickListeners clickListeners = (ClickListeners) obj2;
        // Encoding always fails here with a NullPointerException.
        throw null;
    }

    private zzfh() {
    }
}
