/*
 * Supplies one shared encoder, zza, for zzju values, naming two fields: language as number 1 and
 * inferenceCommonLogEvent as number 2. Both descriptors come from the static block at class
 * initialization, and encode receives the value with a ClickListeners context.
 */
package com.google.android.gms.internal.mlkit_smart_reply_common;

import androidx.ads.identifier.a_2;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import t5.ActionBarBackClickListener;
import t5.ClickListeners;
import t5.FieldDescriptor;

final class zzgd implements ActionBarBackClickListener {
    public static final zzgd zza = new zzgd();
    private static final FieldDescriptor zzb;
    private static final FieldDescriptor zzc;

    // Each descriptor carries an annotation built from its field number.
    static {
        Annotation languageAnnotation = a_2.c(1);
        HashMap languageProperties = new HashMap<>();
        languageProperties.put(languageAnnotation.annotationType(), languageAnnotation);
        zzb = new FieldDescriptor("language", androidx.appcompat.graphics.drawable.Shorthands.k(languageProperties), null);
        Annotation logEventAnnotation = a_2.c(2);
        HashMap logEventProperties = new HashMap<>();
        logEventProperties.put(logEventAnnotation.annotationType(), logEventAnnotation);
        // The descriptor name is inferenceCommonLogEvent even though the local variables here are
        // called logEvent; the string, not the variable name, is what the descriptor carries.
        zzc = new FieldDescriptor("inferenceCommonLogEvent", androidx.appcompat.graphics.drawable.Shorthands.k(logEventProperties), null);
    }

    private zzgd() {
    }

    @Override 
    public final void encode(Object value, Object context) throws IOException {
        // Casting rejects anything other than a zzju with ClassCastException.
        zzju languageLogEvent = (zzju) value;
        ClickListeners objectEncoderContext = (ClickListeners) context;

        throw null;
    }
}
