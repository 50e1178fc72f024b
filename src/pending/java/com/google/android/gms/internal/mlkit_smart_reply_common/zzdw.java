/*
 * Describes how zzhi messages map to encoder fields through one shared instance, zza, which the
 * private constructor keeps the only one. The static block builds four EncodedField descriptors at
 * class load, each pairing a name with an annotation made from the next integer, 1 through 4, and
 * encode casts its arguments to zzhi and ClickListeners.
 */
package com.google.android.gms.internal.mlkit_smart_reply_common;

import androidx.ads.identifier.a_2;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoders.EncodedField;
import encoders.ActionBarBackClickListener;
import encoders.ClickListeners;

final class zzdw implements ActionBarBackClickListener{
    /**
     * Built before the static block runs, because static initializers go in text order, so the
     * constructor must not read zzb to zze, which are still null at that point.
     */
    public static final zzdw zza = new zzdw();
    private static final EncodedField zzb;
    private static final EncodedField zzc;
    private static final EncodedField zzd;
    private static final EncodedField zze;

    @Override
    public final void encode(Object value, Object context) throws IOException {
        zzhi message = (zzhi)value;
        ClickListeners encoderContext = (ClickListeners)context;
        throw null;
    }

    private zzdw() {
    }

    static {
        Annotation annotation = a_2.c(1);
        HashMap map = new HashMap<>();
        // A fresh one-entry map for each field keeps each annotation tied to its own field.
        map.put(annotation.annotationType(), annotation);
        zzb = new EncodedField("imageFormat", androidx.appcompat.graphics.drawable.Shorthands.k(map), null);
        Annotation annotation1 = a_2.c(2);
        HashMap map1 = new HashMap<>();
        map1.put(annotation1.annotationType(), annotation1);
        zzc = new EncodedField("originalImageSize", androidx.appcompat.graphics.drawable.Shorthands.k(map1), null);
        Annotation annotation2 = a_2.c(3);
        HashMap map2 = new HashMap<>();
        map2.put(annotation2.annotationType(), annotation2);
        zzd = new EncodedField("compressedImageSize", androidx.appcompat.graphics.drawable.Shorthands.k(map2), null);
        Annotation annotation3 = a_2.c(4);
        HashMap map3 = new HashMap<>();
        map3.put(annotation3.annotationType(), annotation3);
        zze = new EncodedField("isOdmlImage", androidx.appcompat.graphics.drawable.Shorthands.k(map3), null);
    }
}
