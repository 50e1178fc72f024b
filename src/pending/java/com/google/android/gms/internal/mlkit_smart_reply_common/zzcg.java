/*
 * Builds one shared RecordEncoder for zzbf values. It holds four static FieldSpecs, "errorCode",
 * "isColdCall", "imageInfo" and "detectorOptions", tied to annotations for the numbers 1 to 4 in
 * that order.
 */
package com.google.android.gms.internal.mlkit_smart_reply_common;

import androidx.ads.identifier.a_2;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoding.FieldSpec;
import encoding.RecordEncoder;
import encoding.RecordSink;

final class zzcg implements RecordEncoder {
    /**
     * The only shared instance; the private constructor stops any other from being made.
     */
    public static final zzcg zza = new zzcg();
    private static final FieldSpec zzb;
    private static final FieldSpec zzc;
    private static final FieldSpec zzd;
    private static final FieldSpec zze;

    static {
        // Every spec repeats one pattern: get the annotation for its number, put it in a new
        // one-entry map keyed by its annotation type, and give that map to Shorthands.k.
        Annotation annotation1 = a_2.c(1);
        HashMap map1 = new HashMap();
        map1.put(annotation1.annotationType(), annotation1);
        zzb = new FieldSpec("errorCode", androidx.appcompat.graphics.drawable.Shorthands.k(map1), null);
        Annotation annotation2 = a_2.c(2);
        HashMap map2 = new HashMap();
        map2.put(annotation2.annotationType(), annotation2);
        zzc = new FieldSpec("isColdCall", androidx.appcompat.graphics.drawable.Shorthands.k(map2), null);
        Annotation annotation3 = a_2.c(3);
        HashMap map3 = new HashMap();
        map3.put(annotation3.annotationType(), annotation3);
        zzd = new FieldSpec("imageInfo", androidx.appcompat.graphics.drawable.Shorthands.k(map3), null);
        Annotation annotation4 = a_2.c(4);
        HashMap map4 = new HashMap();
        map4.put(annotation4.annotationType(), annotation4);
        // Number 4 here is named "detectorOptions", where zzbw uses "options" for its fourth spec.
        zze = new FieldSpec("detectorOptions", androidx.appcompat.graphics.drawable.Shorthands.k(map4), null);
    }

    @Override // encoding.RecordEncoder
    public final void encode(Object value, Object sink) throws IOException {
        // The value must be a zzbf and the sink a RecordSink, or these casts throw
        // ClassCastException.
        zzbf event = (zzbf)value;
        RecordSink recordSink = (RecordSink)sink;
        throw null;
    }

    private zzcg() {}
}
