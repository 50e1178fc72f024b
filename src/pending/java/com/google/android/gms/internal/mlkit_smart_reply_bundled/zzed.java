/*
 * Describes how a zzde value is laid out for encoding: a single shared instance, zza, plus three
 * FieldDescriptor constants named logEventKey, eventCount and inferenceDurationStats. The static
 * block builds them all once, when the class loads, and encode receives the value along with a
 * ClickListeners context.
 */
package com.google.android.gms.internal.mlkit_smart_reply_bundled;

import androidx.appcompat.view.ClassNames;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoders.ActionBarBackClickListener;
import encoders.ClickListeners;
import encoders.FieldDescriptor;

final class zzed implements ActionBarBackClickListener {

    public static final zzed zza;
    private static final FieldDescriptor zzc;
    private static final FieldDescriptor zzd;
    private static final FieldDescriptor zzb;

    static {
        // zza is created before any descriptor is assigned, which works because the constructor
        // reads no static state.
        zza = new zzed();

        // Each descriptor gets its own new map with a single entry keyed by the annotation's type,
        // so logEventKey pairs with 1, eventCount with 2 and inferenceDurationStats with 3.
        Annotation annotation = ClassNames.c(1);
        HashMap annotationMap = new HashMap();
        annotationMap.put(annotation.annotationType(), annotation);
        zzb = new FieldDescriptor("logEventKey", androidx.appcompat.graphics.drawable.Shorthands.k(annotationMap), null);

        annotation = ClassNames.c(2);
        annotationMap = new HashMap();
        annotationMap.put(annotation.annotationType(), annotation);
        zzc = new FieldDescriptor("eventCount", androidx.appcompat.graphics.drawable.Shorthands.k(annotationMap), null);

        annotation = ClassNames.c(3);
        annotationMap = new HashMap();
        annotationMap.put(annotation.annotationType(), annotation);
        zzd = new FieldDescriptor("inferenceDurationStats", androidx.appcompat.graphics.drawable.Shorthands.k(annotationMap), null);
    }

    /**
     * The constructor is private and empty, so zza is the only instance this class makes.
     */
    private zzed() {
    }

    @Override
    public void encode(Object value, Object context) throws IOException {
        zzde event = (zzde) value;
        ClickListeners encoderContext = (ClickListeners) context;
        // Always fails with a NullPointerException.
        throw null;
    }
}
