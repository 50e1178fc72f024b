/*
 * Defines a singleton ObjectEncoder for zzib values, with four field descriptors: modelInfo,
 * initialDownloadConditions, updateDownloadConditions and isModelUpdateEnabled, numbered 1 to 4 in
 * that order. The static block builds each descriptor from its name and a one-entry property map.
 * It then stores the only instance in zza, which callers must use because the constructor is
 * private.
 */
package com.google.android.gms.internal.mlkit_smart_reply_common;

import androidx.appcompat.graphics.drawable.Shorthands;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoders.FieldDescriptor;
import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;

final class zzei implements ObjectEncoder {

    public static final zzei zza;
    private static final FieldDescriptor zzb;
    private static final FieldDescriptor zzc;
    private static final FieldDescriptor zzd;
    private static final FieldDescriptor zze;

    static {
        // Each descriptor gets a fresh HashMap holding one annotation keyed by its
        // annotationType(), so descriptors never share a map. The number passed to c runs 1 to 4,
        // following the descriptor order.
        Annotation tag1 = androidx.ads.identifier.a_2.c(1);
        HashMap properties = new HashMap<>();
        properties.put(tag1.annotationType(), tag1);
        zzb = new FieldDescriptor("modelInfo", Shorthands.k(properties), null);
        tag1 = androidx.ads.identifier.a_2.c(2);
        properties = new HashMap<>();
        properties.put(tag1.annotationType(), tag1);
        zzc = new FieldDescriptor("initialDownloadConditions", Shorthands.k(properties), null);
        tag1 = androidx.ads.identifier.a_2.c(3);
        properties = new HashMap<>();
        properties.put(tag1.annotationType(), tag1);
        zzd = new FieldDescriptor("updateDownloadConditions", Shorthands.k(properties), null);
        tag1 = androidx.ads.identifier.a_2.c(4);
        properties = new HashMap<>();
        properties.put(tag1.annotationType(), tag1);
        zze = new FieldDescriptor("isModelUpdateEnabled", Shorthands.k(properties), null);
        // Assigned after all four descriptors, so any code reaching zza through class
        // initialization finds them set.
        zza = new zzei();
    }

    /**
     * Casts the value to zzib and the context to ObjectEncoderContext, so a non-null argument of
     * any other type fails here with ClassCastException.
     */
    @Override
    public final void encode(Object obj, Object obj1) throws IOException {
        obj = (zzib) obj;
        obj1 = (ObjectEncoderContext) obj1;
        throw new NullPointerException();
    }

    /**
     * Private so that zza remains the single instance.
     */
    private zzei() {}
}
