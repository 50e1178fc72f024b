/*
 * Holds a single shared ObjectEncoder for zzhe values, built once during static initialisation
 * together with three field descriptors: "modelType", "isSuccessful" and "modelName". Each
 * descriptor pairs its name with a one-entry map holding the annotation that a_2.c returns for its
 * index, keyed by that annotation's type.
 */
package com.google.android.gms.internal.mlkit_smart_reply_common;

import androidx.ads.identifier.a_2;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoders.FieldDescriptor;
import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;

final class zzdp implements ObjectEncoder {
    /**
     * The sole instance, since the constructor is private; it is set before any descriptor is
     * created.
     */
    public static final zzdp zza;
    private static final FieldDescriptor zzb;
    private static final FieldDescriptor zzc;
    private static final FieldDescriptor zzd;

    static {
        zzdp modelInfoEncoder = new zzdp();
        zza = modelInfoEncoder;
        // Indexes run 1, 2, 3 across the three descriptors in declaration order, with no gaps or
        // repeats.
        Annotation options = a_2.c(1);
        HashMap hashMap = new HashMap();
        hashMap.put(options.annotationType(), options);
        zzb = new FieldDescriptor("modelType", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap), null);
        Annotation options2 = a_2.c(2);
        HashMap hashMap2 = new HashMap();
        hashMap2.put(options2.annotationType(), options2);
        zzc = new FieldDescriptor("isSuccessful", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap2), null);
        Annotation options3 = a_2.c(3);
        HashMap hashMap3 = new HashMap();
        hashMap3.put(options3.annotationType(), options3);
        zzd = new FieldDescriptor("modelName", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap3), null);
    }

    private zzdp() {
    }

    @Override
    public final void encode(Object object, Object context) throws IOException {
        // A value that is not a zzhe throws ClassCastException here.
        zzhe modelInfoEvent = (zzhe) object;
        ObjectEncoderContext encoderContext = (ObjectEncoderContext) context;
        throw null;
    }
}
