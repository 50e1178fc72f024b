/*
 * Pairs an encoder for zzji values with one static field descriptor, "confidence", built once when
 * the class loads. The private constructor leaves zza as the only instance. encode casts its
 * arguments and then throws, so the target gets nothing.
 */
package com.google.android.gms.internal.mlkit_smart_reply_common;

import androidx.ads.identifier.a_2;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoders.ActionBarBackClickListener;
import encoders.ClickListeners;
import encoders.FieldDescriptor;

final class zzfr implements ActionBarBackClickListener {
    public static final zzfr zza;
    private static final FieldDescriptor zzb;

    private zzfr() {
    }

    @Override // encoders.ActionBarBackClickListener
    public final void encode(Object obj, Object obj2) throws IOException {
        // A non-zzji object fails here with ClassCastException before the throw; a null object
        // passes the cast.
        zzji confidence = (zzji) obj;
        ClickListeners clickListeners = (ClickListeners) obj2;
        // Always fails with a NullPointerException.
        throw null;
    }

    static {
        zza = new zzfr();
        HashMap hashMap = new HashMap();
        // The single descriptor uses argument 1 in a map of one entry.
        Annotation annotationCreateOptions = a_2.c(1);
        hashMap.put(annotationCreateOptions.annotationType(), annotationCreateOptions);
        zzb = new FieldDescriptor("confidence", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap), null);
    }
}
