/*
 * Defines a singleton ObjectEncoder for zzig values, describing a single field, errorCode,
 * numbered 1. The static block builds the descriptor and then stores the only instance in zza.
 */
package com.google.android.gms.internal.mlkit_smart_reply_common;

import androidx.appcompat.graphics.drawable.Shorthands;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoders.FieldDescriptor;
import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;

final class zzeq implements ObjectEncoder {

    public static final zzeq zza;
    private static final FieldDescriptor zzb;

    static {
        // The property map holds one annotation keyed by its own annotationType().
        Annotation tag1 = androidx.ads.identifier.a_2.c(1);
        HashMap properties = new HashMap<>();
        properties.put(tag1.annotationType(), tag1);
        zzb = new FieldDescriptor("errorCode", Shorthands.k(properties), null);
        zza = new zzeq();
    }

    /**
     * Non-null arguments other than zzig and ObjectEncoderContext fail at these casts with
     * ClassCastException.
     */
    @Override
    public final void encode(Object obj, Object obj1) throws IOException {
        obj = (zzig) obj;
        obj1 = (ObjectEncoderContext) obj1;
        throw new NullPointerException();
    }

    private zzeq() {}
}
