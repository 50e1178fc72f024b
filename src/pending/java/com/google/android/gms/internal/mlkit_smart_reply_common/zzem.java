/*
 * Defines a singleton ObjectEncoder for zzka values, with descriptors for name, type, version and
 * featureLevel, numbered 1 to 4. The static block builds the four descriptors in order and then
 * creates the single instance in zza. The private constructor means zza is the only way to obtain
 * the encoder.
 */
package com.google.android.gms.internal.mlkit_smart_reply_common;

import androidx.appcompat.graphics.drawable.Shorthands;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoders.FieldDescriptor;
import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;

final class zzem implements ObjectEncoder {

    public static final zzem zza;
    private static final FieldDescriptor zzb;
    private static final FieldDescriptor zzc;
    private static final FieldDescriptor zzd;
    private static final FieldDescriptor zze;

    static {
        // Each descriptor pairs its field name with its own one-entry map from annotationType() to
        // the annotation. This gives name 1, type 2, version 3 and featureLevel 4.
        Annotation tag1 = androidx.ads.identifier.a_2.c(1);
        HashMap properties = new HashMap<>();
        properties.put(tag1.annotationType(), tag1);
        zzb = new FieldDescriptor("name", Shorthands.k(properties), null);
        tag1 = androidx.ads.identifier.a_2.c(2);
        properties = new HashMap<>();
        properties.put(tag1.annotationType(), tag1);
        zzc = new FieldDescriptor("type", Shorthands.k(properties), null);
        tag1 = androidx.ads.identifier.a_2.c(3);
        properties = new HashMap<>();
        properties.put(tag1.annotationType(), tag1);
        zzd = new FieldDescriptor("version", Shorthands.k(properties), null);
        tag1 = androidx.ads.identifier.a_2.c(4);
        properties = new HashMap<>();
        properties.put(tag1.annotationType(), tag1);
        zze = new FieldDescriptor("featureLevel", Shorthands.k(properties), null);
        // Created last, so the descriptors are already assigned once zza is visible.
        zza = new zzem();
    }

    /**
     * Casts the value to zzka and the context to ObjectEncoderContext; any other non-null type
     * throws ClassCastException here.
     */
    @Override
    public final void encode(Object obj, Object obj1) throws IOException {
        obj = (zzka) obj;
        obj1 = (ObjectEncoderContext) obj1;
        throw new NullPointerException();
    }

    /**
     * Private, keeping zza the only instance.
     */
    private zzem() {}
}
