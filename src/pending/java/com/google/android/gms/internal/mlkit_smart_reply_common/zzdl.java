/*
 * Holds a single shared ObjectEncoder for zzha values, built once during static initialisation
 * together with two field descriptors named "options" and "errorCode". Each descriptor receives
 * its own fresh map holding one annotation from a_2.c, keyed by that annotation's type.
 */
package com.google.android.gms.internal.mlkit_smart_reply_common;

import androidx.ads.identifier.a_2;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoders.FieldDescriptor;
import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;

final class zzdl implements ObjectEncoder {
    /**
     * Assigned first in the static block; the private constructor keeps it the sole instance.
     */
    public static final zzdl zza;
    private static final FieldDescriptor zzb;
    private static final FieldDescriptor zzc;

    static {
        zzdl optionsEncoder = new zzdl();
        zza = optionsEncoder;
        // The indexes passed to a_2.c run 1 then 2, matching the order in which the descriptors
        // are declared.
        Annotation options2 = a_2.c(1);
        HashMap hashMap = new HashMap();
        hashMap.put(options2.annotationType(), options2);
        zzb = new FieldDescriptor("options", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap), null);
        Annotation options3 = a_2.c(2);
        HashMap hashMap2 = new HashMap();
        hashMap2.put(options3.annotationType(), options3);
        zzc = new FieldDescriptor("errorCode", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap2), null);
    }

    private zzdl() {
    }

    @Override
    public final void encode(Object object, Object context) throws IOException {
        // Wrong argument types fail here with ClassCastException.
        zzha optionsEvent = (zzha) object;
        ObjectEncoderContext encoderContext = (ObjectEncoderContext) context;
        throw null;
    }
}
