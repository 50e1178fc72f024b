/*
 * Defines a singleton ObjectEncoder for zzii values, with descriptors inferenceCommonLogEvent
 * (number 1) and imageInfo (number 2). The static block assigns both descriptors and then
 * publishes the only instance through zza, since the constructor is private.
 */
package com.google.android.gms.internal.mlkit_smart_reply_common;

import androidx.appcompat.graphics.drawable.Shorthands;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoders.FieldDescriptor;
import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;

final class zzes implements ObjectEncoder {

    public static final zzes zza;
    private static final FieldDescriptor zzb;
    private static final FieldDescriptor zzc;

    static {
        // Each descriptor receives its own new HashMap with one annotation keyed by
        // annotationType(); the numbers follow declaration order.
        Annotation tag1 = androidx.ads.identifier.a_2.c(1);
        HashMap properties = new HashMap<>();
        properties.put(tag1.annotationType(), tag1);
        zzb = new FieldDescriptor("inferenceCommonLogEvent", Shorthands.k(properties), null);
        tag1 = androidx.ads.identifier.a_2.c(2);
        properties = new HashMap<>();
        properties.put(tag1.annotationType(), tag1);
        zzc = new FieldDescriptor("imageInfo", Shorthands.k(properties), null);
        zza = new zzes();
    }

    /**
     * A non-null value that is not a zzii, or a context of another type, fails these casts with
     * ClassCastException.
     */
    @Override
    public final void encode(Object obj, Object obj1) throws IOException {
        obj = (zzii) obj;
        obj1 = (ObjectEncoderContext) obj1;
        throw new NullPointerException();
    }

    private zzes() {}
}
