/*
 * Provides the ObjectEncoder for zzbr values as the single instance zza, with one final
 * FieldDescriptor named errorCode built from a_2.c(1) when the class initializes.
 */
package com.google.android.gms.internal.mlkit_smart_reply_common;

import androidx.ads.identifier.a_2;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoders.FieldDescriptor;
import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;

final class zzcr implements ObjectEncoder {
    public static final zzcr zza;
    private static final FieldDescriptor zzb;

    static {
        // The constructor is empty, so building zza before zzb causes no problem.
        zza = new zzcr();
        Annotation annotation = a_2.c(1);
        HashMap hashMap = new HashMap<>();
        hashMap.put(annotation.annotationType(), annotation);
        zzb = new FieldDescriptor("errorCode", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap), null);
    }

    @Override
    public final void encode(Object value, Object obj) throws IOException {
        // Arguments of the wrong type throw a ClassCastException at these casts.
        zzbr event = (zzbr) value;
        ObjectEncoderContext context = (ObjectEncoderContext) obj;
        // Always fails with a NullPointerException.
        throw null;
    }

    private zzcr() {
    }
}
