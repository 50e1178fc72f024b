/*
 * Provides one shared encoder for zzkj values through zza and a single field descriptor named
 * format, which the static block builds from the annotation returned by a_2.c(1), keyed by that
 * annotation's own type.
 */
package com.google.android.gms.internal.mlkit_smart_reply_common;

import androidx.ads.identifier.a_2;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoders.EncoderContext;
import encoders.FieldDescriptor;
import encoders.ObjectEncoder;

final class zzcv implements ObjectEncoder {
    public static final zzcv zza = new zzcv();
    private static final FieldDescriptor zzb;

    private zzcv() {
    }

    @Override
    public final void encode(Object imageInfo, Object objectEncoderContext) throws IOException {
        // The casts run before the throw, so an argument of another type fails with
        // ClassCastException first; a null argument passes both casts.
        zzkj value = (zzkj) imageInfo;
        EncoderContext context = (EncoderContext) objectEncoderContext;
        // Encoding is not supported here; always throws a NullPointerException.
        throw null;
    }

    static {
        Annotation annotation = a_2.c(1);
        HashMap hashMap = new HashMap();
        hashMap.put(annotation.annotationType(), annotation);
        zzb = new FieldDescriptor("format", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap), null);
    }
}
