/*
 * Provides one shared encoder, zza, for zzho messages, and the private constructor prevents any
 * other instance. Three EncodedField descriptors are made once at class load, each from a field
 * name and a single annotation built from its position, 1 to 3.
 */
package com.google.android.gms.internal.mlkit_smart_reply_common;

import androidx.ads.identifier.a_2;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoders.EncodedField;
import encoders.ActionBarBackClickListener;
import encoders.ClickListeners;

final class zzeb implements ActionBarBackClickListener {
    public static final zzeb zza = new zzeb();
    private static final EncodedField zzb;
    private static final EncodedField zzc;
    private static final EncodedField zzd;

    @Override
    public final void encode(Object value, Object context) throws IOException {
        // The value must be a zzho and the context a ClickListeners, and any other type fails with
        // ClassCastException at these casts.
        zzho message = (zzho)value;
        ClickListeners encoderContext = (ClickListeners)context;
        throw null;
    }

    private zzeb() {
    }

    static {
        Annotation annotation = a_2.c(1);
        HashMap map = new HashMap<>();
        // Each field gets its own map, so annotations never carry over between descriptors.
        map.put(annotation.annotationType(), annotation);
        zzb = new EncodedField("modelType", androidx.appcompat.graphics.drawable.Shorthands.k(map), null);
        Annotation annotation1 = a_2.c(2);
        HashMap map1 = new HashMap<>();
        map1.put(annotation1.annotationType(), annotation1);
        zzc = new EncodedField("isDownloaded", androidx.appcompat.graphics.drawable.Shorthands.k(map1), null);
        Annotation annotation2 = a_2.c(3);
        HashMap map2 = new HashMap<>();
        map2.put(annotation2.annotationType(), annotation2);
        zzd = new EncodedField("modelName", androidx.appcompat.graphics.drawable.Shorthands.k(map2), null);
    }
}
