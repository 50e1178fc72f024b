/*
 * Defines a singleton ObjectEncoder for zzkb values, with descriptors deviceInfos (number 1) and
 * errorInfo (number 2). The static block assigns both descriptors first and then the shared
 * instance zza.
 */
package com.google.android.gms.internal.mlkit_smart_reply_common;

import androidx.appcompat.graphics.drawable.Shorthands;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoders.FieldDescriptor;
import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;

final class zzen implements ObjectEncoder {

    public static final zzen zza;
    private static final FieldDescriptor zzb;
    private static final FieldDescriptor zzc;

    static {
        // Each map is created anew and holds one annotation keyed by its annotationType(), so
        // changing one descriptor's map cannot affect the other.
        Annotation tag1 = androidx.ads.identifier.a_2.c(1);
        HashMap properties = new HashMap<>();
        properties.put(tag1.annotationType(), tag1);
        zzb = new FieldDescriptor("deviceInfos", Shorthands.k(properties), null);
        tag1 = androidx.ads.identifier.a_2.c(2);
        properties = new HashMap<>();
        properties.put(tag1.annotationType(), tag1);
        zzc = new FieldDescriptor("errorInfo", Shorthands.k(properties), null);
        zza = new zzen();
    }

    /**
     * The casts reject a non-null value that is not a zzkb, or a context of another type, with
     * ClassCastException.
     */
    @Override
    public final void encode(Object obj, Object obj1) throws IOException {
        obj = (zzkb) obj;
        obj1 = (ObjectEncoderContext) obj1;
        throw new NullPointerException();
    }

    private zzen() {}
}
