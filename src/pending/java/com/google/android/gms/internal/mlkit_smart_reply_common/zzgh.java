/*
 * Supplies one shared encoder, zza, for zzki values, where result is field 1 and ok is field 2;
 * both descriptors are created during class initialization, and encode takes the value with a
 * ClickListeners context.
 */
package com.google.android.gms.internal.mlkit_smart_reply_common;

import androidx.ads.identifier.a_2;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import t5.ActionBarBackClickListener;
import t5.ClickListeners;
import t5.FieldDescriptor;

final class zzgh implements ActionBarBackClickListener {
    /**
     * Assigned before zzb and zzc, so they are null while this runs; this works only because the
     * constructor reads neither.
     */
    public static final zzgh zza = new zzgh();
    private static final FieldDescriptor zzb;
    private static final FieldDescriptor zzc;

    // Each descriptor carries an annotation built from its field number.
    static {
        Annotation resultAnnotation = a_2.c(1);
        HashMap resultProperties = new HashMap<>();
        resultProperties.put(resultAnnotation.annotationType(), resultAnnotation);
        zzb = new FieldDescriptor("result", androidx.appcompat.graphics.drawable.Shorthands.k(resultProperties), null);
        Annotation okAnnotation = a_2.c(2);
        HashMap okProperties = new HashMap<>();
        okProperties.put(okAnnotation.annotationType(), okAnnotation);
        zzc = new FieldDescriptor("ok", androidx.appcompat.graphics.drawable.Shorthands.k(okProperties), null);
    }

    private zzgh() {
    }

    @Override 
    public final void encode(Object value, Object context) throws IOException {
        // A value that is not a zzki throws ClassCastException here.
        zzki resultStatus = (zzki) value;
        ClickListeners objectEncoderContext = (ClickListeners) context;

        throw null;
    }
}
