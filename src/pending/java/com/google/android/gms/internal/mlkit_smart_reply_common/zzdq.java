/*
 * Holds a single shared ObjectEncoder for zzjx values, built once during static initialisation
 * together with ten field descriptors. In order they are "sdkVersion", "osBuild", "brand",
 * "device", "hardware", "manufacturer", "model", "product", "soc" and "socMetaBuildId". Every
 * descriptor follows the same steps: fetch an annotation from a_2.c by index, store it in a fresh
 * one-entry map keyed by its annotation type, then build the descriptor from the name, the result
 * of Shorthands.k on that map, and null.
 */
package com.google.android.gms.internal.mlkit_smart_reply_common;

import androidx.ads.identifier.a_2;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoders.FieldDescriptor;
import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;

final class zzdq implements ObjectEncoder {
    /**
     * Assigned first in the static block, so the shared instance exists before the ten descriptors
     * are built; no other instance can be made because the constructor is private.
     */
    public static final zzdq zza;
    /**
     * Descriptors zzb through zzk are declared in the same order as their indexes 1 through 10.
     */
    private static final FieldDescriptor zzb;
    private static final FieldDescriptor zzc;
    private static final FieldDescriptor zzd;
    private static final FieldDescriptor zze;
    private static final FieldDescriptor zzf;
    private static final FieldDescriptor zzg;
    private static final FieldDescriptor zzh;
    private static final FieldDescriptor zzi;
    private static final FieldDescriptor zzj;
    private static final FieldDescriptor zzk;

    static {
        zzdq deviceInfoEncoder = new zzdq();
        zza = deviceInfoEncoder;
        // The index handed to a_2.c rises by one per descriptor, from 1 here up to 10 for
        // "socMetaBuildId", so each descriptor carries a distinct index.
        Annotation options = a_2.c(1);
        HashMap hashMap = new HashMap();
        // A new HashMap per descriptor keeps every descriptor's annotation map separate; keying on
        // annotationType() means the map holds exactly one entry.
        hashMap.put(options.annotationType(), options);
        zzb = new FieldDescriptor("sdkVersion", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap), null);
        Annotation options2 = a_2.c(2);
        HashMap hashMap2 = new HashMap();
        hashMap2.put(options2.annotationType(), options2);
        zzc = new FieldDescriptor("osBuild", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap2), null);
        Annotation options3 = a_2.c(3);
        HashMap hashMap3 = new HashMap();
        hashMap3.put(options3.annotationType(), options3);
        zzd = new FieldDescriptor("brand", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap3), null);
        Annotation options4 = a_2.c(4);
        HashMap hashMap4 = new HashMap();
        hashMap4.put(options4.annotationType(), options4);
        zze = new FieldDescriptor("device", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap4), null);
        Annotation options5 = a_2.c(5);
        HashMap hashMap5 = new HashMap();
        hashMap5.put(options5.annotationType(), options5);
        zzf = new FieldDescriptor("hardware", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap5), null);
        Annotation options6 = a_2.c(6);
        HashMap hashMap6 = new HashMap();
        hashMap6.put(options6.annotationType(), options6);
        zzg = new FieldDescriptor("manufacturer", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap6), null);
        Annotation options7 = a_2.c(7);
        HashMap hashMap7 = new HashMap();
        hashMap7.put(options7.annotationType(), options7);
        zzh = new FieldDescriptor("model", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap7), null);
        Annotation options8 = a_2.c(8);
        HashMap hashMap8 = new HashMap();
        hashMap8.put(options8.annotationType(), options8);
        zzi = new FieldDescriptor("product", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap8), null);
        Annotation options9 = a_2.c(9);
        HashMap hashMap9 = new HashMap();
        hashMap9.put(options9.annotationType(), options9);
        zzj = new FieldDescriptor("soc", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap9), null);
        // The last index, 10, belongs to the final descriptor; the indexes from 1 to 10 are used
        // exactly once each.
        Annotation options10 = a_2.c(10);
        HashMap hashMap10 = new HashMap();
        hashMap10.put(options10.annotationType(), options10);
        zzk = new FieldDescriptor("socMetaBuildId", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap10), null);
    }

    private zzdq() {
    }

    @Override
    public final void encode(Object object, Object context) throws IOException {
        // The object must be a zzjx and the context an ObjectEncoderContext, or the cast throws
        // ClassCastException.
        zzjx deviceInfoEvent = (zzjx) object;
        ObjectEncoderContext encoderContext = (ObjectEncoderContext) context;
        throw null;
    }
}
