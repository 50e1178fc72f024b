/*
 * Describes how a zzdk value is laid out for encoding: a shared instance, zza, plus
 * FieldDescriptor constants logEventKey, eventCount and inferenceDurationStats that are numbered 1
 * to 3. The static block runs once, when the class loads, and fills these fields before any caller
 * can reach zza.
 */
package com.google.android.gms.internal.mlkit_smart_reply_bundled;

import androidx.appcompat.view.ClassNames;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoders.ActionBarBackClickListener;
import encoders.ClickListeners;
import encoders.FieldDescriptor;

final class zzej implements ActionBarBackClickListener {

    public static final zzej zza;
    private static final FieldDescriptor zzc;
    private static final FieldDescriptor zzd;
    private static final FieldDescriptor zzb;

    static {
        zza = new zzej();

        // A fresh HashMap for every descriptor keeps exactly one annotation per name, keyed by
        // that annotation's own type.
        Annotation annotation = ClassNames.c(1);
        HashMap annotationMap = new HashMap();
        annotationMap.put(annotation.annotationType(), annotation);
        zzb = new FieldDescriptor("logEventKey", androidx.appcompat.graphics.drawable.Shorthands.k(annotationMap), null);

        annotation = ClassNames.c(2);
        annotationMap = new HashMap();
        annotationMap.put(annotation.annotationType(), annotation);
        // eventCount goes into zzc with the number 2, even though zzc is declared before zzb.
        zzc = new FieldDescriptor("eventCount", androidx.appcompat.graphics.drawable.Shorthands.k(annotationMap), null);

        annotation = ClassNames.c(3);
        annotationMap = new HashMap();
        annotationMap.put(annotation.annotationType(), annotation);
        zzd = new FieldDescriptor("inferenceDurationStats", androidx.appcompat.graphics.drawable.Shorthands.k(annotationMap), null);
    }

    /**
     * With a private, empty constructor, zza is the only instance made here.
     */
    private zzej() {
    }

    @Override
    public void encode(Object value, Object context) throws IOException {
        zzdk event = (zzdk) value;
        ClickListeners encoderContext = (ClickListeners) context;
        // Always fails with a NullPointerException.
        throw null;
    }
}
