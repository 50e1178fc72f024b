/*
 * Describes how a zzdd value is laid out for encoding: a single shared instance, zza, plus four
 * FieldDescriptor constants named errorCode, isColdCall, imageInfo and options. The static block
 * fills them all once, when the class loads, and encode takes the value with a ClickListeners
 * context.
 */
package com.google.android.gms.internal.mlkit_smart_reply_bundled;

import androidx.appcompat.view.ClassNames;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoders.ActionBarBackClickListener;
import encoders.ClickListeners;
import encoders.FieldDescriptor;

final class zzee implements ActionBarBackClickListener {

    /**
     * The private constructor means zza is the only instance this class creates, and callers use
     * it through the encode callback.
     */
    public static final zzee zza;
    private static final FieldDescriptor zzb;
    private static final FieldDescriptor zzd;
    private static final FieldDescriptor zzc;
    private static final FieldDescriptor zze;

    static {
        zza = new zzee();

        // Every descriptor gets a fresh single-entry map keyed by the annotation's type, giving
        // errorCode 1, isColdCall 2, imageInfo 3 and options 4.
        Annotation annotation = ClassNames.c(1);
        HashMap annotationMap = new HashMap();
        annotationMap.put(annotation.annotationType(), annotation);
        zzb = new FieldDescriptor("errorCode", androidx.appcompat.graphics.drawable.Shorthands.k(annotationMap), null);

        annotation = ClassNames.c(2);
        annotationMap = new HashMap();
        annotationMap.put(annotation.annotationType(), annotation);
        // zzc holds isColdCall and zzd holds imageInfo, even though zzd is declared before zzc;
        // only the assignment here fixes which number each name gets.
        zzc = new FieldDescriptor("isColdCall", androidx.appcompat.graphics.drawable.Shorthands.k(annotationMap), null);

        annotation = ClassNames.c(3);
        annotationMap = new HashMap();
        annotationMap.put(annotation.annotationType(), annotation);
        zzd = new FieldDescriptor("imageInfo", androidx.appcompat.graphics.drawable.Shorthands.k(annotationMap), null);

        annotation = ClassNames.c(4);
        annotationMap = new HashMap();
        annotationMap.put(annotation.annotationType(), annotation);
        zze = new FieldDescriptor("options", androidx.appcompat.graphics.drawable.Shorthands.k(annotationMap), null);
    }

    private zzee() {
    }

    @Override
    public void encode(Object value, Object context) throws IOException {
        zzdd event = (zzdd) value;
        ClickListeners encoderContext = (ClickListeners) context;
        // Always fails with a NullPointerException.
        throw null;
    }
}
