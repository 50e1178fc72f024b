/*
 * Pairs an encoder for zzjo values with two static field descriptors, "errorSpace" and
 * "errorCode", both built once when the class loads. The private constructor leaves zza as the
 * only instance. encode casts its arguments and then throws, so nothing reaches the ClickListeners
 * target.
 */
package com.google.android.gms.internal.mlkit_smart_reply_common;

import androidx.ads.identifier.a_2;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoders.ActionBarBackClickListener;
import encoders.ClickListeners;
import encoders.FieldDescriptor;

final class zzfv implements ActionBarBackClickListener {
    public static final zzfv zza;
    private static final FieldDescriptor zzc;
    private static final FieldDescriptor zzb;

    private zzfv() {
    }

    @Override // encoders.ActionBarBackClickListener
    public final void encode(Object obj, Object obj2) throws IOException {
        // A wrong type for either argument raises ClassCastException here before the throw; null
        // passes both casts.
        zzjo errorStatus = (zzjo) obj;
        ClickListeners clickListeners = (ClickListeners) obj2;
        // Always fails with a NullPointerException.
        throw null;
    }

    static {
        zza = new zzfv();
        HashMap hashMap = new HashMap();
        // zzb takes argument 1 and zzc takes 2, although zzc is declared first.
        Annotation annotationCreateOptions = a_2.c(1);
        hashMap.put(annotationCreateOptions.annotationType(), annotationCreateOptions);
        zzb = new FieldDescriptor("errorSpace", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap), null);
        HashMap hashMap2 = new HashMap();
        Annotation annotationCreateOptions2 = a_2.c(2);
        hashMap2.put(annotationCreateOptions2.annotationType(), annotationCreateOptions2);
        zzc = new FieldDescriptor("errorCode", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap2), null);
    }
}
