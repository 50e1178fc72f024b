/*
 * Pairs an encoder for zzjf values with one static field descriptor, "isFaceMeshEnabled", built
 * when the class loads. The private constructor leaves zza as the sole instance. encode casts both
 * arguments and then throws, so nothing is written.
 */
package com.google.android.gms.internal.mlkit_smart_reply_common;

import androidx.ads.identifier.a_2;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoders.ActionBarBackClickListener;
import encoders.ClickListeners;
import encoders.FieldDescriptor;

final class zzfp implements ActionBarBackClickListener {
    public static final zzfp zza;
    private static final FieldDescriptor zzb;

    private zzfp() {
    }

    @Override // encoders.ActionBarBackClickListener
    public final void encode(Object obj, Object obj2) throws IOException {
        // If the object is not a zzjf, the cast throws ClassCastException before the throw below;
        // null passes.
        zzjf faceMeshEnabled = (zzjf) obj;
        ClickListeners clickListeners = (ClickListeners) obj2;
        // Always fails with a NullPointerException.
        throw null;
    }

    static {
        zza = new zzfp();
        HashMap hashMap = new HashMap();
        // Argument 1 is used, keyed in a one-entry map by the annotation's own type.
        Annotation annotationCreateOptions = a_2.c(1);
        hashMap.put(annotationCreateOptions.annotationType(), annotationCreateOptions);
        zzb = new FieldDescriptor("isFaceMeshEnabled", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap), null);
    }
}
