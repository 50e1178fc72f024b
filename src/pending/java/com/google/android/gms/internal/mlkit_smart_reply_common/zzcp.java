/*
 * Provides the ObjectEncoder for zzbq values through the shared instance zza, built once during
 * class initialization. The static block then builds three final FieldDescriptor fields named
 * logEventKey, eventCount and inferenceDurationStats, in that order, from a_2.c(1) to a_2.c(3).
 * This is the same set of names and numbers used by zzch and zzcn.
 */
package com.google.android.gms.internal.mlkit_smart_reply_common;

import androidx.ads.identifier.a_2;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoders.FieldDescriptor;
import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;

final class zzcp implements ObjectEncoder {
    public static final zzcp zza;
    private static final FieldDescriptor zzb;
    private static final FieldDescriptor zzc;
    private static final FieldDescriptor zzd;

    static {
        // Creating zza first works because the private constructor is empty and touches no
        // descriptor.
        zza = new zzcp();
        Annotation annotation = a_2.c(1);
        // One new map per descriptor, holding only that descriptor's annotation keyed by its
        // annotation type.
        HashMap hashMap = new HashMap<>();
        hashMap.put(annotation.annotationType(), annotation);
        zzb = new FieldDescriptor("logEventKey", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap), null);
        Annotation annotation2 = a_2.c(2);
        HashMap hashMap2 = new HashMap<>();
        hashMap2.put(annotation2.annotationType(), annotation2);
        zzc = new FieldDescriptor("eventCount", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap2), null);
        Annotation annotation3 = a_2.c(3);
        HashMap hashMap3 = new HashMap<>();
        hashMap3.put(annotation3.annotationType(), annotation3);
        zzd = new FieldDescriptor("inferenceDurationStats", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap3), null);
    }

    @Override
    public final void encode(Object value, Object obj) throws IOException {
        // A value other than a zzbq, or a context of another type, fails here with a
        // ClassCastException.
        zzbq event = (zzbq) value;
        ObjectEncoderContext context = (ObjectEncoderContext) obj;
        // Always fails with a NullPointerException.
        throw null;
    }

    private zzcp() {
    }
}
