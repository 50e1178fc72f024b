/*
 * Supplies one shared encoder, zza, for zzjp values and holds five field descriptors: durationMs,
 * handledErrors, partiallyHandledErrors, unhandledErrors and httpResponseCode, numbered 1 to 5 in
 * the order the fields are declared. All five are built once, in the static block, when the class
 * is first initialized. encode receives the value and a ClickListeners context and casts each to
 * its expected type.
 */
package com.google.android.gms.internal.mlkit_smart_reply_common;

import androidx.ads.identifier.a_2;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import t5.ActionBarBackClickListener;
import t5.ClickListeners;
import t5.FieldDescriptor;

final class zzga implements ActionBarBackClickListener {
    /**
     * Created before the static block assigns zzb through zzf, so all five are null while this
     * instance is built; the empty private constructor never touches them, and any use of them
     * there would see null.
     */
    public static final zzga zza = new zzga();
    private static final FieldDescriptor zzb;
    private static final FieldDescriptor zzc;
    private static final FieldDescriptor zzd;
    private static final FieldDescriptor zze;
    private static final FieldDescriptor zzf;

    // Each descriptor carries an annotation built from its field number.
    static {
        Annotation durationMsAnnotation = a_2.c(1);
        HashMap durationMsProperties = new HashMap<>();
        // Each map is new and keyed by the annotation's own type, so it holds exactly one entry.
        durationMsProperties.put(durationMsAnnotation.annotationType(), durationMsAnnotation);
        zzb = new FieldDescriptor("durationMs", androidx.appcompat.graphics.drawable.Shorthands.k(durationMsProperties), null);
        Annotation handledErrorsAnnotation = a_2.c(2);
        HashMap handledErrorsProperties = new HashMap<>();
        handledErrorsProperties.put(handledErrorsAnnotation.annotationType(), handledErrorsAnnotation);
        zzc = new FieldDescriptor("handledErrors", androidx.appcompat.graphics.drawable.Shorthands.k(handledErrorsProperties), null);
        Annotation partiallyHandledErrorsAnnotation = a_2.c(3);
        HashMap partiallyHandledErrorsProperties = new HashMap<>();
        partiallyHandledErrorsProperties.put(partiallyHandledErrorsAnnotation.annotationType(), partiallyHandledErrorsAnnotation);
        zzd = new FieldDescriptor("partiallyHandledErrors", androidx.appcompat.graphics.drawable.Shorthands.k(partiallyHandledErrorsProperties), null);
        Annotation unhandledErrorsAnnotation = a_2.c(4);
        HashMap unhandledErrorsProperties = new HashMap<>();
        unhandledErrorsProperties.put(unhandledErrorsAnnotation.annotationType(), unhandledErrorsAnnotation);
        zze = new FieldDescriptor("unhandledErrors", androidx.appcompat.graphics.drawable.Shorthands.k(unhandledErrorsProperties), null);
        // The numbers run 1 through 5 with no gaps or repeats across the five descriptors.
        Annotation httpResponseCodeAnnotation = a_2.c(5);
        HashMap httpResponseCodeProperties = new HashMap<>();
        httpResponseCodeProperties.put(httpResponseCodeAnnotation.annotationType(), httpResponseCodeAnnotation);
        zzf = new FieldDescriptor("httpResponseCode", androidx.appcompat.graphics.drawable.Shorthands.k(httpResponseCodeProperties), null);
    }

    private zzga() {
    }

    @Override 
    public final void encode(Object value, Object context) throws IOException {
        // Anything other than a zzjp fails here with a ClassCastException.
        zzjp inferenceStats = (zzjp) value;
        ClickListeners objectEncoderContext = (ClickListeners) context;

        throw null;
    }
}
