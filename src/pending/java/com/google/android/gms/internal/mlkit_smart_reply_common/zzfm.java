/*
 * Pairs an encoder for zzjc values with two static field descriptors, "detectorOptions" and
 * "errorCode", both built once when the class loads. The private constructor means zza holds the
 * only instance. Its encode method casts both arguments and then throws, so nothing is written
 * through the ClickListeners target.
 */
package com.google.android.gms.internal.mlkit_smart_reply_common;

import androidx.ads.identifier.a_2;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoders.ActionBarBackClickListener;
import encoders.ClickListeners;
import encoders.FieldDescriptor;

final class zzfm implements ActionBarBackClickListener {
    public static final zzfm zza;
    private static final FieldDescriptor zzb;
    private static final FieldDescriptor zzc;

    private zzfm() {
    }

    @Override // encoders.ActionBarBackClickListener
    public final void encode(Object obj, Object obj2) throws IOException {
        // The casts run before the throw, so an argument of the wrong type fails with
        // ClassCastException instead; a null argument passes the cast and reaches the throw.
        zzjc detectorOptionsError = (zzjc) obj;
        ClickListeners clickListeners = (ClickListeners) obj2;
        // Always fails with a NullPointerException.
        throw null;
    }

    static {
        zza = new zzfm();
        HashMap hashMap = new HashMap();
        // Each descriptor gets its own fresh one-entry map keyed by the annotation's type; the
        // argument is 1 here and 2 for errorCode below.
        Annotation annotationCreateOptions = a_2.c(1);
        hashMap.put(annotationCreateOptions.annotationType(), annotationCreateOptions);
        zzb = new FieldDescriptor("detectorOptions", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap), null);
        HashMap hashMap2 = new HashMap();
        Annotation annotationCreateOptions2 = a_2.c(2);
        hashMap2.put(annotationCreateOptions2.annotationType(), annotationCreateOptions2);
        zzc = new FieldDescriptor("errorCode", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap2), null);
    }
}
