/*
 * Pairs an encoder for zzje values with three static field descriptors, "inferenceCommonLogEvent",
 * "detectorOptions" and "imageInfo", all built once when the class loads. The private constructor
 * leaves zza as the only instance. encode casts its object to zzje and its target to
 * ClickListeners, then throws, so the target receives nothing. Each descriptor is made from its
 * own one-entry map, keyed by the annotation's type.
 */
package com.google.android.gms.internal.mlkit_smart_reply_common;

import androidx.ads.identifier.a_2;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoders.ActionBarBackClickListener;
import encoders.ClickListeners;
import encoders.FieldDescriptor;

final class zzfo implements ActionBarBackClickListener {
    public static final zzfo zza;
    private static final FieldDescriptor zzc;
    private static final FieldDescriptor zzd;
    private static final FieldDescriptor zzb;

    private zzfo() {
    }

    @Override // encoders.ActionBarBackClickListener
    public final void encode(Object obj, Object obj2) throws IOException {
        // Both casts happen before the throw, so a mismatched argument raises ClassCastException
        // first; a null argument passes the cast.
        zzje inferenceEvent = (zzje) obj;
        ClickListeners clickListeners = (ClickListeners) obj2;
        // Always fails with a NullPointerException.
        throw null;
    }

    static {
        zza = new zzfo();
        HashMap hashMap = new HashMap();
        // zzb, zzc and zzd get arguments 1, 2 and 3 in that order, although the fields are
        // declared as zzc, zzd, zzb.
        Annotation annotationCreateOptions = a_2.c(1);
        hashMap.put(annotationCreateOptions.annotationType(), annotationCreateOptions);
        zzb = new FieldDescriptor("inferenceCommonLogEvent", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap), null);
        HashMap hashMap2 = new HashMap();
        Annotation annotationCreateOptions2 = a_2.c(2);
        hashMap2.put(annotationCreateOptions2.annotationType(), annotationCreateOptions2);
        zzc = new FieldDescriptor("detectorOptions", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap2), null);
        HashMap hashMap3 = new HashMap();
        Annotation annotationCreateOptions3 = a_2.c(3);
        hashMap3.put(annotationCreateOptions3.annotationType(), annotationCreateOptions3);
        zzd = new FieldDescriptor("imageInfo", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap3), null);
    }
}
