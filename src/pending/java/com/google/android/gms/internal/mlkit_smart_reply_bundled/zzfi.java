/*
 * Keeps one shared ActionBarBackClickListener with the same three EncoderFields as zzfh
 * ("inferenceCommonLogEvent", "options", "imageInfo", numbered 1 to 3), but encode casts its first
 * argument to zzix. The second argument is cast to ClickListeners, and arguments of other types
 * end in a ClassCastException.
 */
package com.google.android.gms.internal.mlkit_smart_reply_bundled;

import androidx.appcompat.view.ClassNames;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoding.EncoderField;
import encoding.ActionBarBackClickListener;
import encoding.ClickListeners;

final class zzfi implements ActionBarBackClickListener {
    /**
     * The private constructor keeps this the only instance. It is created before the static block
     * fills zzb to zzd, which works because the constructor touches none of them.
     */
    public static final zzfi zza = new zzfi();
    private static final EncoderField zzb;
    private static final EncoderField zzc;
    private static final EncoderField zzd;

    static {
        // Each field's annotation sits alone in its own HashMap keyed by its type, so changing one
        // descriptor cannot alter another.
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
        zzix value = (zzix) obj;
        ClickListeners clickListeners = (ClickListeners) obj2;
        // Encoding always fails here with a NullPointerException.
        throw null;
    }

    private zzfi() {
    }
}
