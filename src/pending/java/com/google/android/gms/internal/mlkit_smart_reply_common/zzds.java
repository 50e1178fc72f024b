/*
 * Holds a single shared ObjectEncoder for zzhg values, built once during static initialisation
 * together with three field descriptors: "options", "eventType" and "errorCode". Each descriptor
 * is built from its name and a one-entry map holding the annotation that a_2.c returns for its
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

final class zzds implements ObjectEncoder {
    /**
     * Assigned before the descriptors, and the only instance, because the constructor is private.
     */
    public static final zzds zza;
    private static final FieldDescriptor zzb;
    private static final FieldDescriptor zzc;
    private static final FieldDescriptor zzd;

    static {
        zzds eventEncoder = new zzds();
        zza = eventEncoder;
        // "options" takes index 1, "eventType" index 2 and "errorCode" index 3, following
        // declaration order.
        Annotation options2 = a_2.c(1);
        HashMap hashMap = new HashMap();
        hashMap.put(options2.annotationType(), options2);
        zzb = new FieldDescriptor("options", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap), null);
        Annotation options3 = a_2.c(2);
        HashMap hashMap2 = new HashMap();
        hashMap2.put(options3.annotationType(), options3);
        zzc = new FieldDescriptor("eventType", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap2), null);
        Annotation options4 = a_2.c(3);
        HashMap hashMap3 = new HashMap();
        hashMap3.put(options4.annotationType(), options4);
        zzd = new FieldDescriptor("errorCode", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap3), null);
    }

    private zzds() {
    }

    @Override
    public final void encode(Object object, Object context) throws IOException {
        // Either cast throws ClassCastException when given an argument of another type.
        zzhg eventDetails = (zzhg) object;
        ObjectEncoderContext encoderContext = (ObjectEncoderContext) context;
        throw null;
    }
}
