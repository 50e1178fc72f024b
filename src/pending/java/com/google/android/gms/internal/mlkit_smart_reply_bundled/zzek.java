/*
 * Describes how a zzdj value is laid out for encoding: one shared instance, zza, plus three
 * FieldDescriptor constants named errorCode, imageInfo and isColdCall. The static block builds
 * them once, when the class loads, and encode takes the value with a ClickListeners context.
 */
package com.google.android.gms.internal.mlkit_smart_reply_bundled;

import androidx.appcompat.view.ClassNames;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoders.ActionBarBackClickListener;
import encoders.ClickListeners;
import encoders.FieldDescriptor;

final class zzek implements ActionBarBackClickListener {

    public static final zzek zza;
    private static final FieldDescriptor zzb;
    private static final FieldDescriptor zzc;
    private static final FieldDescriptor zzd;

    static {
        zza = new zzek();

        // Each descriptor gets a fresh single-entry map keyed by the annotation's type, giving
        // errorCode 1, imageInfo 2 and isColdCall 3.
        Annotation annotation = ClassNames.c(1);
        HashMap annotationMap = new HashMap();
        annotationMap.put(annotation.annotationType(), annotation);
        zzb = new FieldDescriptor("errorCode", androidx.appcompat.graphics.drawable.Shorthands.k(annotationMap), null);

        annotation = ClassNames.c(2);
        annotationMap = new HashMap();
        annotationMap.put(annotation.annotationType(), annotation);
        // Here imageInfo takes 2 and isColdCall takes 3, the reverse of their numbers in zzee, so
        // the two classes' numbers must not be assumed to match.
        zzc = new FieldDescriptor("imageInfo", androidx.appcompat.graphics.drawable.Shorthands.k(annotationMap), null);

        annotation = ClassNames.c(3);
        annotationMap = new HashMap();
        annotationMap.put(annotation.annotationType(), annotation);
        zzd = new FieldDescriptor("isColdCall", androidx.appcompat.graphics.drawable.Shorthands.k(annotationMap), null);
    }

    /**
     * Private and empty, so zza is the only instance the class creates.
     */
    private zzek() {
    }

    @Override
    public void encode(Object value, Object context) throws IOException {
        zzdj event = (zzdj) value;
        ClickListeners encoderContext = (ClickListeners) context;
        // Always fails with a NullPointerException.
        throw null;
    }
}
