/*
 * Pairs an encoder for zzjm values with three static field descriptors, "languageOption",
 * "isUsingLegacyApi" and "sdkVersion", all built once in the static block. The private constructor
 * leaves zza as the only instance. encode casts its object to zzjm and its target to
 * ClickListeners, then throws, so no field is written. Each descriptor is made from its own fresh
 * one-entry annotation map, passed through Shorthands.k.
 */
package com.google.android.gms.internal.mlkit_smart_reply_common;

import androidx.ads.identifier.a_2;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoders.ActionBarBackClickListener;
import encoders.ClickListeners;
import encoders.FieldDescriptor;

final class zzft implements ActionBarBackClickListener {
    public static final zzft zza;
    private static final FieldDescriptor zzc;
    private static final FieldDescriptor zzb;
    private static final FieldDescriptor zzd;

    private zzft() {
    }

    @Override // encoders.ActionBarBackClickListener
    public final void encode(Object obj, Object obj2) throws IOException {
        // The casts come before the throw, so wrong argument types surface as ClassCastException;
        // null passes the casts.
        zzjm sdkInfo = (zzjm) obj;
        ClickListeners clickListeners = (ClickListeners) obj2;
        // Always fails with a NullPointerException.
        throw null;
    }

    static {
        zza = new zzft();
        HashMap hashMap = new HashMap();
        // Numbering starts at 3, not 1: languageOption takes 3, isUsingLegacyApi takes 4 and
        // sdkVersion takes 5.
        Annotation annotationCreateOptions = a_2.c(3);
        hashMap.put(annotationCreateOptions.annotationType(), annotationCreateOptions);
        zzb = new FieldDescriptor("languageOption", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap), null);
        HashMap hashMap2 = new HashMap();
        Annotation annotationCreateOptions2 = a_2.c(4);
        hashMap2.put(annotationCreateOptions2.annotationType(), annotationCreateOptions2);
        zzc = new FieldDescriptor("isUsingLegacyApi", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap2), null);
        HashMap hashMap3 = new HashMap();
        Annotation annotationCreateOptions3 = a_2.c(5);
        hashMap3.put(annotationCreateOptions3.annotationType(), annotationCreateOptions3);
        zzd = new FieldDescriptor("sdkVersion", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap3), null);
    }
}
