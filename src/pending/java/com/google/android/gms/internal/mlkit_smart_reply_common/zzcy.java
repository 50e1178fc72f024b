/*
 * Provides one shared encoder for zzgn values through zza and two field descriptors, maxResults
 * and modelType. They are built in the static block from a_2.c(1) and a_2.c(2), each annotation
 * stored in a map under its own type.
 */
package com.google.android.gms.internal.mlkit_smart_reply_common;

import androidx.ads.identifier.a_2;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoders.EncoderContext;
import encoders.FieldDescriptor;
import encoders.ObjectEncoder;

final class zzcy implements ObjectEncoder {
    /**
     * Created before the static block runs, because static initializers execute in source order;
     * the constructor does not need the descriptors.
     */
    public static final zzcy zza = new zzcy();
    private static final FieldDescriptor zzb;
    private static final FieldDescriptor zzc;

    private zzcy() {
    }

    @Override
    public final void encode(Object modelOptions, Object objectEncoderContext) throws IOException {
        // These casts reject an argument of another type with ClassCastException before the throw
        // below.
        zzgn value = (zzgn) modelOptions;
        EncoderContext context = (EncoderContext) objectEncoderContext;
        // Encoding is not supported here; always throws a NullPointerException.
        throw null;
    }

    static {
        // Each map is fresh and holds one entry, so the two descriptors never share annotation
        // data.
        Annotation annotation = a_2.c(1);
        HashMap hashMap = new HashMap();
        hashMap.put(annotation.annotationType(), annotation);
        zzb = new FieldDescriptor("maxResults", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap), null);
        Annotation annotation2 = a_2.c(2);
        HashMap hashMap2 = new HashMap();
        hashMap2.put(annotation2.annotationType(), annotation2);
        zzc = new FieldDescriptor("modelType", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap2), null);
    }
}
