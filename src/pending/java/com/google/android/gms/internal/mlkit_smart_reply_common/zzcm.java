/*
 * Provides the ObjectEncoder for zzbl values through the shared instance zza. The class is
 * initialized once, and its static block then builds four final FieldDescriptor fields named
 * errorCode, isColdCall, imageInfo and detectorOptions from a_2.c(1) to a_2.c(4) in order. These
 * names and numbers match the ones zzck uses for zzbj, so a change to one pairing would leave the
 * two encoders inconsistent unless both are edited.
 */
package com.google.android.gms.internal.mlkit_smart_reply_common;

import androidx.ads.identifier.a_2;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoders.FieldDescriptor;
import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;

final class zzcm implements ObjectEncoder {
    public static final zzcm zza;
    private static final FieldDescriptor zzb;
    private static final FieldDescriptor zzc;
    private static final FieldDescriptor zzd;
    private static final FieldDescriptor zze;

    static {
        // The singleton is constructed first, and the empty constructor does not depend on the
        // descriptors set below it.
        zza = new zzcm();
        Annotation annotation = a_2.c(1);
        // Each map holds just the one annotation under its own type as key and is not shared with
        // any other descriptor.
        HashMap hashMap = new HashMap<>();
        hashMap.put(annotation.annotationType(), annotation);
        zzb = new FieldDescriptor("errorCode", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap), null);
        Annotation annotation2 = a_2.c(2);
        HashMap hashMap2 = new HashMap<>();
        hashMap2.put(annotation2.annotationType(), annotation2);
        zzc = new FieldDescriptor("isColdCall", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap2), null);
        Annotation annotation3 = a_2.c(3);
        HashMap hashMap3 = new HashMap<>();
        hashMap3.put(annotation3.annotationType(), annotation3);
        zzd = new FieldDescriptor("imageInfo", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap3), null);
        Annotation annotation4 = a_2.c(4);
        HashMap hashMap4 = new HashMap<>();
        hashMap4.put(annotation4.annotationType(), annotation4);
        zze = new FieldDescriptor("detectorOptions", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap4), null);
    }

    @Override
    public final void encode(Object value, Object obj) throws IOException {
        // A wrong argument type is rejected here by a ClassCastException from the cast.
        zzbl event = (zzbl) value;
        ObjectEncoderContext context = (ObjectEncoderContext) obj;
        // Always fails with a NullPointerException.
        throw null;
    }

    /**
     * The private constructor makes zza the only instance.
     */
    private zzcm() {
    }
}
