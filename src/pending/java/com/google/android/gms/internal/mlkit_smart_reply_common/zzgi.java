/*
 * Supplies one shared encoder, zza, for zzkh values, with three descriptors: numSamples as field
 * 1, errorCode as field 2 and metricResults as field 3. The static block builds all three once, at
 * class initialization, and encode takes the value together with a ClickListeners context.
 */
package com.google.android.gms.internal.mlkit_smart_reply_common;

import androidx.ads.identifier.a_2;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import t5.ActionBarBackClickListener;
import t5.ClickListeners;
import t5.FieldDescriptor;

final class zzgi implements ActionBarBackClickListener {
    /**
     * Constructed before the static block assigns zzb, zzc and zzd, so those are null here; the
     * empty constructor reads none of them.
     */
    public static final zzgi zza = new zzgi();
    private static final FieldDescriptor zzb;
    private static final FieldDescriptor zzc;
    private static final FieldDescriptor zzd;

    // Each descriptor carries an annotation built from its field number.
    static {
        Annotation numSamplesAnnotation = a_2.c(1);
        HashMap numSamplesProperties = new HashMap<>();
        numSamplesProperties.put(numSamplesAnnotation.annotationType(), numSamplesAnnotation);
        zzb = new FieldDescriptor("numSamples", androidx.appcompat.graphics.drawable.Shorthands.k(numSamplesProperties), null);
        Annotation errorCodeAnnotation = a_2.c(2);
        HashMap errorCodeProperties = new HashMap<>();
        errorCodeProperties.put(errorCodeAnnotation.annotationType(), errorCodeAnnotation);
        zzc = new FieldDescriptor("errorCode", androidx.appcompat.graphics.drawable.Shorthands.k(errorCodeProperties), null);
        Annotation metricResultsAnnotation = a_2.c(3);
        HashMap metricResultsProperties = new HashMap<>();
        // Like the other two, this map is keyed by the annotation's type and holds exactly one
        // entry.
        metricResultsProperties.put(metricResultsAnnotation.annotationType(), metricResultsAnnotation);
        zzd = new FieldDescriptor("metricResults", androidx.appcompat.graphics.drawable.Shorthands.k(metricResultsProperties), null);
    }

    private zzgi() {
    }

    @Override 
    public final void encode(Object value, Object context) throws IOException {
        // Any value other than a zzkh fails this cast with ClassCastException.
        zzkh metricSamples = (zzkh) value;
        ClickListeners objectEncoderContext = (ClickListeners) context;

        throw null;
    }
}
