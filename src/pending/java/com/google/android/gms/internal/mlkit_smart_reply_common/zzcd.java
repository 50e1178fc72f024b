/*
 * Builds one shared RecordEncoder for zzbe values. It holds three static FieldSpecs,
 * "logEventKey", "eventCount" and "inferenceDurationStats", tied to annotations for the numbers 1,
 * 2 and 3.
 */
package com.google.android.gms.internal.mlkit_smart_reply_common;

import androidx.ads.identifier.a_2;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoding.FieldSpec;
import encoding.RecordEncoder;
import encoding.RecordSink;

final class zzcd implements RecordEncoder {
    /**
     * The only shared instance; the private constructor stops any other from being made.
     */
    public static final zzcd zza = new zzcd();
    private static final FieldSpec zzb;
    private static final FieldSpec zzc;
    private static final FieldSpec zzd;

    static {
        // Per spec: take the annotation for its number, put it in a new map keyed by its
        // annotation type, and pass that map to Shorthands.k.
        Annotation annotation1 = a_2.c(1);
        HashMap map1 = new HashMap();
        map1.put(annotation1.annotationType(), annotation1);
        zzb = new FieldSpec("logEventKey", androidx.appcompat.graphics.drawable.Shorthands.k(map1), null);
        Annotation annotation2 = a_2.c(2);
        HashMap map2 = new HashMap();
        map2.put(annotation2.annotationType(), annotation2);
        zzc = new FieldSpec("eventCount", androidx.appcompat.graphics.drawable.Shorthands.k(map2), null);
        Annotation annotation3 = a_2.c(3);
        HashMap map3 = new HashMap();
        map3.put(annotation3.annotationType(), annotation3);
        zzd = new FieldSpec("inferenceDurationStats", androidx.appcompat.graphics.drawable.Shorthands.k(map3), null);
    }

    @Override // encoding.RecordEncoder
    public final void encode(Object value, Object sink) throws IOException {
        // The value must be a zzbe and the sink a RecordSink, or these casts throw
        // ClassCastException.
        zzbe event = (zzbe)value;
        RecordSink recordSink = (RecordSink)sink;
        throw null;
    }

    private zzcd() {}
}
