/*
 * Holds a single shared ObjectEncoder for zzhb values, built once during static initialisation
 * together with two field descriptors named "type" and "dims". Each descriptor gets a separate
 * one-entry annotation map, so no two descriptors share a map.
 */
package com.google.android.gms.internal.mlkit_smart_reply_common;

import androidx.ads.identifier.a_2;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoders.FieldDescriptor;
import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;

final class zzdm implements ObjectEncoder {
    /**
     * Created in the static block before the descriptors and reachable only through this field.
     */
    public static final zzdm zza;
    private static final FieldDescriptor zzb;
    private static final FieldDescriptor zzc;

    static {
        zzdm modelTypeEncoder = new zzdm();
        zza = modelTypeEncoder;
        // "type" receives the annotation for index 1 and "dims" the one for index 2.
        Annotation options = a_2.c(1);
        HashMap hashMap = new HashMap();
        hashMap.put(options.annotationType(), options);
        zzb = new FieldDescriptor("type", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap), null);
        Annotation options2 = a_2.c(2);
        HashMap hashMap2 = new HashMap();
        hashMap2.put(options2.annotationType(), options2);
        zzc = new FieldDescriptor("dims", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap2), null);
    }

    private zzdm() {
    }

    @Override
    public final void encode(Object object, Object context) throws IOException {
        // Casting throws ClassCastException when the object is not a zzhb.
        zzhb modelTypeEvent = (zzhb) object;
        ObjectEncoderContext encoderContext = (ObjectEncoderContext) context;
        throw null;
    }
}
