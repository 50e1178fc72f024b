/*
 * Supplies one shared encoder, zza, for zzkf values, with two field descriptors built once at
 * class initialization: stageId as field 1 and device as field 2. encode takes the value being
 * written and a ClickListeners context, casting each to its expected type.
 */
package com.google.android.gms.internal.mlkit_smart_reply_common;

import androidx.ads.identifier.a_2;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import t5.ActionBarBackClickListener;
import t5.ClickListeners;
import t5.FieldDescriptor;

final class zzfz implements ActionBarBackClickListener {
    /**
     * Created before the static block runs, so zzb and zzc are still null while this constructor
     * runs; that works only because the constructor reads neither.
     */
    public static final zzfz zza = new zzfz();
    private static final FieldDescriptor zzb;
    private static final FieldDescriptor zzc;

    // Each descriptor carries an annotation built from its field number.
    static {
        Annotation stageIdAnnotation = a_2.c(1);
        HashMap stageIdProperties = new HashMap<>();
        stageIdProperties.put(stageIdAnnotation.annotationType(), stageIdAnnotation);
        zzb = new FieldDescriptor("stageId", androidx.appcompat.graphics.drawable.Shorthands.k(stageIdProperties), null);
        Annotation deviceAnnotation = a_2.c(2);
        HashMap deviceProperties = new HashMap<>();
        deviceProperties.put(deviceAnnotation.annotationType(), deviceAnnotation);
        zzc = new FieldDescriptor("device", androidx.appcompat.graphics.drawable.Shorthands.k(deviceProperties), null);
    }

    private zzfz() {
    }

    @Override 
    public final void encode(Object value, Object context) throws IOException {
        // A value of any other type ends here with a ClassCastException.
        zzkf stageEvent = (zzkf) value;
        ClickListeners objectEncoderContext = (ClickListeners) context;

        throw null;
    }
}
