/*
 * Keeps one shared ActionBarBackClickListener with two EncoderFields, "maxResults" and
 * "modelType", tagged with the numbers 1 and 2 in declaration order. encode casts its arguments to
 * zziv and ClickListeners, so arguments of other types end in a ClassCastException.
 */
package com.google.android.gms.internal.mlkit_smart_reply_bundled;

import androidx.appcompat.view.ClassNames;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoding.EncoderField;
import encoding.ActionBarBackClickListener;
import encoding.ClickListeners;

final class zzfg implements ActionBarBackClickListener {
    /**
     * This is the sole instance, since the constructor is private. It is created before zzb and
     * zzc are assigned, which works because the constructor reads neither.
     */
    public static final zzfg zza = new zzfg();
    private static final EncoderField zzb;
    private static final EncoderField zzc;

    static {
        // Each field gets its own single-entry map keyed by the annotation type, so the two
        // descriptors share no state.
        Annotation annotation = ClassNames.c(1);
        HashMap hashMap = new HashMap<>();
        hashMap.put(annotation.annotationType(), annotation);
        zzb = new EncoderField("maxResults", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap), null);
        Annotation annotation2 = ClassNames.c(2);
        HashMap hashMap2 = new HashMap<>();
        hashMap2.put(annotation2.annotationType(), annotation2);
        zzc = new EncoderField("modelType", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap2), null);
    }

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        zziv value = (zziv) obj;
        ClickListeners clickListeners = (ClickListeners) obj2;
        // Encoding always fails here with a NullPointerException.
        throw null;
    }

    private zzfg() {
    }
}
