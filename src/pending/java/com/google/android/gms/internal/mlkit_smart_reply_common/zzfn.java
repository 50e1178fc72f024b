/*
 * Pairs an encoder for zzjd values with three static field descriptors, "detectorOptions",
 * "errorCode" and "durationMs", all built once in the static block. The private constructor leaves
 * zza as the only instance. encode casts its object to zzjd and its target to ClickListeners, then
 * throws, so no field reaches the target. Each descriptor is built from its own single-entry
 * annotation map, and that map is passed through Shorthands.k.
 */
package com.google.android.gms.internal.mlkit_smart_reply_common;

import androidx.ads.identifier.a_2;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoders.ActionBarBackClickListener;
import encoders.ClickListeners;
import encoders.FieldDescriptor;

final class zzfn implements ActionBarBackClickListener {
    public static final zzfn zza;
    private static final FieldDescriptor zzb;
    private static final FieldDescriptor zzd;
    private static final FieldDescriptor zzc;

    private zzfn() {
    }

    @Override // encoders.ActionBarBackClickListener
    public final void encode(Object obj, Object obj2) throws IOException {
        // A wrong argument type fails here with ClassCastException before the throw below is
        // reached; null passes both casts.
        zzjd detectorErrorDuration = (zzjd) obj;
        ClickListeners clickListeners = (ClickListeners) obj2;
        // Always fails with a NullPointerException.
        throw null;
    }

    static {
        zza = new zzfn();
        HashMap hashMap = new HashMap();
        // The arguments run 1, 2, 3 in assignment order: detectorOptions, errorCode, durationMs.
        // This follows the static block, not the field declarations, where zzd comes before zzc.
        Annotation annotationCreateOptions = a_2.c(1);
        hashMap.put(annotationCreateOptions.annotationType(), annotationCreateOptions);
        zzb = new FieldDescriptor("detectorOptions", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap), null);
        HashMap hashMap2 = new HashMap();
        Annotation annotationCreateOptions2 = a_2.c(2);
        hashMap2.put(annotationCreateOptions2.annotationType(), annotationCreateOptions2);
        zzc = new FieldDescriptor("errorCode", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap2), null);
        HashMap hashMap3 = new HashMap();
        Annotation annotationCreateOptions3 = a_2.c(3);
        hashMap3.put(annotationCreateOptions3.annotationType(), annotationCreateOptions3);
        zzd = new FieldDescriptor("durationMs", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap3), null);
    }
}
