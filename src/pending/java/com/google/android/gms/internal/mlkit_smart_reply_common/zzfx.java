/*
 * Pairs an encoder for zzkd values with six static field descriptors: "pipelineNamespace", "name",
 * "clientLibraryName", "clientLibraryVersion", "minClientLibraryVersion" and
 * "maxClientLibraryVersion". All six are built once in the static block. The private constructor
 * leaves zza as the only instance. encode casts its object to zzkd and its target to
 * ClickListeners, then throws, so the target receives none of the six fields. Each descriptor is
 * made from its own fresh one-entry annotation map, passed through Shorthands.k.
 */
package com.google.android.gms.internal.mlkit_smart_reply_common;

import androidx.ads.identifier.a_2;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoders.ActionBarBackClickListener;
import encoders.ClickListeners;
import encoders.FieldDescriptor;

final class zzfx implements ActionBarBackClickListener {
    public static final zzfx zza;
    private static final FieldDescriptor zzb;
    private static final FieldDescriptor zzc;
    private static final FieldDescriptor zzd;
    private static final FieldDescriptor zze;
    private static final FieldDescriptor zzf;
    private static final FieldDescriptor zzg;

    private zzfx() {
    }

    @Override // encoders.ActionBarBackClickListener
    public final void encode(Object obj, Object obj2) throws IOException {
        // Both casts run before the throw, so an argument of the wrong type fails with
        // ClassCastException instead of NullPointerException; a null argument passes the cast.
        zzkd pipelineInfo = (zzkd) obj;
        ClickListeners clickListeners = (ClickListeners) obj2;
        // Always fails with a NullPointerException.
        throw null;
    }

    static {
        zza = new zzfx();
        HashMap hashMap = new HashMap();
        // The arguments rise from 1 to 6 in declaration order, zzb through zzg. For example,
        // minClientLibraryVersion in zzf takes 5.
        Annotation annotationCreateOptions = a_2.c(1);
        hashMap.put(annotationCreateOptions.annotationType(), annotationCreateOptions);
        zzb = new FieldDescriptor("pipelineNamespace", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap), null);
        HashMap hashMap2 = new HashMap();
        Annotation annotationCreateOptions2 = a_2.c(2);
        hashMap2.put(annotationCreateOptions2.annotationType(), annotationCreateOptions2);
        zzc = new FieldDescriptor("name", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap2), null);
        HashMap hashMap3 = new HashMap();
        Annotation annotationCreateOptions3 = a_2.c(3);
        hashMap3.put(annotationCreateOptions3.annotationType(), annotationCreateOptions3);
        zzd = new FieldDescriptor("clientLibraryName", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap3), null);
        HashMap hashMap4 = new HashMap();
        Annotation annotationCreateOptions4 = a_2.c(4);
        hashMap4.put(annotationCreateOptions4.annotationType(), annotationCreateOptions4);
        zze = new FieldDescriptor("clientLibraryVersion", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap4), null);
        HashMap hashMap5 = new HashMap();
        Annotation annotationCreateOptions5 = a_2.c(5);
        hashMap5.put(annotationCreateOptions5.annotationType(), annotationCreateOptions5);
        zzf = new FieldDescriptor("minClientLibraryVersion", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap5), null);
        // Reusing one map across descriptors would let later entries pile into earlier ones if the
        // map were kept rather than copied. A new map is therefore built for each descriptor,
        // including this last one.
        HashMap hashMap6 = new HashMap();
        Annotation annotationCreateOptions6 = a_2.c(6);
        hashMap6.put(annotationCreateOptions6.annotationType(), annotationCreateOptions6);
        zzg = new FieldDescriptor("maxClientLibraryVersion", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap6), null);
    }
}
