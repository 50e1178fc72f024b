/*
 * Keeps one shared ActionBarBackClickListener whose static block builds four EncoderFields:
 * "durationMs", "detectorOptions", "eventType" and "errorCode". These are tagged with
 * ClassNames.c(1) through ClassNames.c(4) in the order they are declared. encode casts its
 * arguments to zzis and ClickListeners, so arguments of other types end in a ClassCastException.
 */
package com.google.android.gms.internal.mlkit_smart_reply_bundled;

import androidx.appcompat.view.ClassNames;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoding.EncoderField;
import encoding.ActionBarBackClickListener;
import encoding.ClickListeners;

final class zzfc implements ActionBarBackClickListener {
    /**
     * This is the only instance because the constructor is private. It is created ahead of the
     * static block, which works only while that constructor reads none of zzb to zze.
     */
    public static final zzfc zza = new zzfc();
    private static final EncoderField zzb;
    private static final EncoderField zzc;
    private static final EncoderField zzd;
    private static final EncoderField zze;

    static {
        // The four blocks repeat one pattern: get an annotation, key it by annotationType() in its
        // own map, and pass that map through Shorthands.k into the EncoderField. A change to one
        // block should keep the numbers distinct.
        Annotation annotation = ClassNames.c(1);
        HashMap hashMap = new HashMap<>();
        hashMap.put(annotation.annotationType(), annotation);
        zzb = new EncoderField("durationMs", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap), null);
        Annotation annotation2 = ClassNames.c(2);
        HashMap hashMap2 = new HashMap<>();
        hashMap2.put(annotation2.annotationType(), annotation2);
        zzc = new EncoderField("detectorOptions", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap2), null);
        Annotation annotation3 = ClassNames.c(3);
        HashMap hashMap3 = new HashMap<>();
        hashMap3.put(annotation3.annotationType(), annotation3);
        zzd = new EncoderField("eventType", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap3), null);
        Annotation annotation4 = ClassNames.c(4);
        HashMap hashMap4 = new HashMap<>();
        hashMap4.put(annotation4.annotationType(), annotation4);
        zze = new EncoderField("errorCode", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap4), null);
    }

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        zzis value = (zzis) obj;
        ClickListeners clickListeners = (ClickListeners) obj2;
        // Encoding always fails here with a NullPointerException.
        throw null;
    }

    private zzfc() {
    }
}
