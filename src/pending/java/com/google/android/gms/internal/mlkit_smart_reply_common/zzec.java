/*
 * Serves as the single encoder, zza, for zzhp messages, built eagerly and kept unique by the
 * private constructor. The static block assigns three EncodedField descriptors in order, passing
 * the integers 1, 2 and 3 to a_2.c for their annotations.
 */
package com.google.android.gms.internal.mlkit_smart_reply_common;

import androidx.ads.identifier.a_2;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoders.EncodedField;
import encoders.ActionBarBackClickListener;
import encoders.ClickListeners;

final class zzec implements ActionBarBackClickListener {
    /**
     * Initialized before the static block, so the constructor runs while zzb to zzd are still null
     * and must not use them.
     */
    public static final zzec zza = new zzec();
    private static final EncodedField zzb;
    private static final EncodedField zzc;
    private static final EncodedField zzd;

    @Override
    public final void encode(Object value, Object context) throws IOException {
        zzhp message = (zzhp)value;
        ClickListeners encoderContext = (ClickListeners)context;
        throw null;
    }

    private zzec() {
    }

    static {
        Annotation annotation = a_2.c(1);
        HashMap map = new HashMap<>();
        map.put(annotation.annotationType(), annotation);
        zzb = new EncodedField("options", androidx.appcompat.graphics.drawable.Shorthands.k(map), null);
        Annotation annotation1 = a_2.c(2);
        // A new map for this field keeps its annotation apart from the one before it.
        HashMap map1 = new HashMap<>();
        map1.put(annotation1.annotationType(), annotation1);
        zzc = new EncodedField("eventType", androidx.appcompat.graphics.drawable.Shorthands.k(map1), null);
        Annotation annotation2 = a_2.c(3);
        HashMap map2 = new HashMap<>();
        map2.put(annotation2.annotationType(), annotation2);
        zzd = new EncodedField("errorCode", androidx.appcompat.graphics.drawable.Shorthands.k(map2), null);
    }
}
