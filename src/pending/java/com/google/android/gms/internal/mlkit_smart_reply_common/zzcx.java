/*
 * Provides one shared encoder for zzgm values through zza, plus three field descriptors named
 * inferenceCommonLogEvent, options and imageInfo. The static block builds these from a_2.c with 1,
 * 2 and 3, in that order.
 */
package com.google.android.gms.internal.mlkit_smart_reply_common;

import androidx.ads.identifier.a_2;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoders.EncoderContext;
import encoders.FieldDescriptor;
import encoders.ObjectEncoder;

final class zzcx implements ObjectEncoder {
    /**
     * Static initializers run in textual order, so this instance exists before the static block
     * assigns the descriptors; the private constructor reads none of them.
     */
    public static final zzcx zza = new zzcx();
    /**
     * Holds the third descriptor, imageInfo, even though it is declared first.
     */
    private static final FieldDescriptor zzd;
    private static final FieldDescriptor zzb;
    private static final FieldDescriptor zzc;

    private zzcx() {
    }

    @Override
    public final void encode(Object objectEvent, Object objectEncoderContext) throws IOException {
        // An argument of the wrong type fails here with ClassCastException before the throw is
        // reached.
        zzgm value = (zzgm) objectEvent;
        EncoderContext context = (EncoderContext) objectEncoderContext;
        // Encoding is not supported here; always throws a NullPointerException.
        throw null;
    }

    static {
        // Each descriptor gets its own one-entry map keyed by the annotation's type, so no entry
        // can replace another, and that map goes through Shorthands.k before reaching
        // FieldDescriptor.
        Annotation annotation = a_2.c(1);
        HashMap hashMap = new HashMap();
        hashMap.put(annotation.annotationType(), annotation);
        zzb = new FieldDescriptor("inferenceCommonLogEvent", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap), null);
        Annotation annotation2 = a_2.c(2);
        HashMap hashMap2 = new HashMap();
        hashMap2.put(annotation2.annotationType(), annotation2);
        zzc = new FieldDescriptor("options", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap2), null);
        Annotation annotation3 = a_2.c(3);
        HashMap hashMap3 = new HashMap();
        hashMap3.put(annotation3.annotationType(), annotation3);
        zzd = new FieldDescriptor("imageInfo", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap3), null);
    }
}
