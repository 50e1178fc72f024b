/*
 * Builds three EncodedField constants named logEventKey, eventCount and inferenceDurationStats in
 * a static initializer and offers one shared instance whose encode takes a zzdo value and a
 * ClickListeners argument. For each field, the annotation from ClassNames.c for 1, 2 or 3 is
 * stored under its own annotation type in a fresh map, and that map goes through Shorthands.k
 * before reaching the EncodedField constructor.
 */
package com.google.android.gms.internal.mlkit_smart_reply_bundled;

import androidx.appcompat.view.ClassNames;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoding.EncodedField;
import encoding.ActionBarBackClickListener;
import encoding.ClickListeners;

final class zzen implements ActionBarBackClickListener {
    /**
     * Runs ahead of the static block, so zzb to zzd are still null while this instance is
     * constructed.
     */
    public static final zzen zza = new zzen();
    private static final EncodedField zzb;
    private static final EncodedField zzc;
    private static final EncodedField zzd;

    static {
        Annotation annotation = ClassNames.c(1);
        HashMap map = new HashMap<>();
        map.put(annotation.annotationType(), annotation);
        zzb = new EncodedField("logEventKey", androidx.appcompat.graphics.drawable.Shorthands.k(map), null);
        Annotation annotation2 = ClassNames.c(2);
        HashMap map2 = new HashMap<>();
        map2.put(annotation2.annotationType(), annotation2);
        zzc = new EncodedField("eventCount", androidx.appcompat.graphics.drawable.Shorthands.k(map2), null);
        Annotation annotation3 = ClassNames.c(3);
        HashMap map3 = new HashMap<>();
        map3.put(annotation3.annotationType(), annotation3);
        zzd = new EncodedField("inferenceDurationStats", androidx.appcompat.graphics.drawable.Shorthands.k(map3), null);
    }

    private zzen() {}

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        // Passing anything other than a zzdo raises a ClassCastException at this cast.
        zzdo logEventStats = (zzdo) obj;
        ClickListeners clickListeners = (ClickListeners) obj2;
        // Always fails with a NullPointerException.
        throw null;
    }
}
