/*
 * Supplies one shared encoder, zza, for zzjt values, with descriptors for language as field 1 and
 * errorCode as field 2, both built during class initialization; encode takes the value plus a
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

final class zzgc implements ActionBarBackClickListener {
    /**
     * Built before the static block runs, while zzb and zzc are still null; the constructor uses
     * neither, so this order causes no problem.
     */
    public static final zzgc zza = new zzgc();
    private static final FieldDescriptor zzb;
    private static final FieldDescriptor zzc;

    // Each descriptor carries an annotation built from its field number.
    static {
        Annotation languageAnnotation = a_2.c(1);
        HashMap languageProperties = new HashMap<>();
        languageProperties.put(languageAnnotation.annotationType(), languageAnnotation);
        zzb = new FieldDescriptor("language", androidx.appcompat.graphics.drawable.Shorthands.k(languageProperties), null);
        Annotation errorCodeAnnotation = a_2.c(2);
        HashMap errorCodeProperties = new HashMap<>();
        errorCodeProperties.put(errorCodeAnnotation.annotationType(), errorCodeAnnotation);
        zzc = new FieldDescriptor("errorCode", androidx.appcompat.graphics.drawable.Shorthands.k(errorCodeProperties), null);
    }

    private zzgc() {
    }

    @Override 
    public final void encode(Object value, Object context) throws IOException {
        // Passing a value that is not a zzjt throws ClassCastException here.
        zzjt languageError = (zzjt) value;
        ClickListeners objectEncoderContext = (ClickListeners) context;

        throw null;
    }
}
