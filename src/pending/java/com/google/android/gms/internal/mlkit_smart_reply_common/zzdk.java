/*
 * Holds a single shared ObjectEncoder for zzgz values, built once during static initialisation
 * together with two field descriptors named "detectorOptions" and "errorCode". The static block
 * creates the instance first and then builds each descriptor from an annotation returned by a_2.c.
 */
package com.google.android.gms.internal.mlkit_smart_reply_common;

import androidx.ads.identifier.a_2;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoders.FieldDescriptor;
import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;

final class zzdk implements ObjectEncoder {
    /**
     * The only instance, because the constructor is private; it is assigned before the
     * descriptors, and class initialisation finishes before any caller can read it.
     */
    public static final zzdk zza;
    private static final FieldDescriptor zzb;
    private static final FieldDescriptor zzc;

    static {
        zzdk detectorOptionsEncoder = new zzdk();
        zza = detectorOptionsEncoder;
        // Index 1 goes to the first descriptor and 2 to the second; each annotation sits in its
        // own one-entry map keyed by its annotationType().
        Annotation options = a_2.c(1);
        HashMap hashMap = new HashMap();
        hashMap.put(options.annotationType(), options);
        zzb = new FieldDescriptor("detectorOptions", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap), null);
        Annotation options2 = a_2.c(2);
        HashMap hashMap2 = new HashMap();
        hashMap2.put(options2.annotationType(), options2);
        zzc = new FieldDescriptor("errorCode", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap2), null);
    }

    private zzdk() {
    }

    @Override
    public final void encode(Object object, Object context) throws IOException {
        // Either cast throws ClassCastException when handed a value of another type.
        zzgz detectorOptionsEvent = (zzgz) object;
        ObjectEncoderContext encoderContext = (ObjectEncoderContext) context;
        throw null;
    }
}
