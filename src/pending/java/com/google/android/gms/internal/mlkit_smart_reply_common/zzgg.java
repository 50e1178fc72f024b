/*
 * Supplies one shared encoder, zza, for zzkg values, with descriptors for metric as field 1 and
 * result as field 2, set up in the static block when the class initializes; encode takes the value
 * and a ClickListeners context.
 */
package com.google.android.gms.internal.mlkit_smart_reply_common;

import androidx.ads.identifier.a_2;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import t5.ActionBarBackClickListener;
import t5.ClickListeners;
import t5.FieldDescriptor;

final class zzgg implements ActionBarBackClickListener {
    public static final zzgg zza = new zzgg();
    private static final FieldDescriptor zzb;
    private static final FieldDescriptor zzc;

    // Each descriptor carries an annotation built from its field number.
    static {
        Annotation metricAnnotation = a_2.c(1);
        HashMap metricProperties = new HashMap<>();
        // One fresh map per descriptor, keyed by annotationType(), so each holds just the single
        // annotation.
        metricProperties.put(metricAnnotation.annotationType(), metricAnnotation);
        zzb = new FieldDescriptor("metric", androidx.appcompat.graphics.drawable.Shorthands.k(metricProperties), null);
        Annotation resultAnnotation = a_2.c(2);
        HashMap resultProperties = new HashMap<>();
        resultProperties.put(resultAnnotation.annotationType(), resultAnnotation);
        zzc = new FieldDescriptor("result", androidx.appcompat.graphics.drawable.Shorthands.k(resultProperties), null);
    }

    private zzgg() {
    }

    @Override 
    public final void encode(Object value, Object context) throws IOException {
        // A value that is not a zzkg fails this cast with ClassCastException.
        zzkg metricResult = (zzkg) value;
        ClickListeners objectEncoderContext = (ClickListeners) context;

        throw null;
    }
}
