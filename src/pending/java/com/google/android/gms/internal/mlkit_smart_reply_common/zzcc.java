/*
 * Builds one shared RecordEncoder for zzbb values. It holds three static FieldSpecs, "errorCode",
 * "imageInfo" and "isColdCall", tied to annotations for the numbers 1, 2 and 3.
 */
package com.google.android.gms.internal.mlkit_smart_reply_common;

import androidx.ads.identifier.a_2;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoding.FieldSpec;
import encoding.RecordEncoder;
import encoding.RecordSink;

final class zzcc implements RecordEncoder {
    /**
     * The only shared instance; the private constructor stops any other from being made.
     */
    public static final zzcc zza = new zzcc();
    private static final FieldSpec zzb;
    private static final FieldSpec zzc;
    private static final FieldSpec zzd;

    static {
        // Same per-spec steps as the other encoders: annotation for the number, a map keyed by its
        // type, then Shorthands.k.
        Annotation annotation1 = a_2.c(1);
        HashMap map1 = new HashMap();
        map1.put(annotation1.annotationType(), annotation1);
        zzb = new FieldSpec("errorCode", androidx.appcompat.graphics.drawable.Shorthands.k(map1), null);
        Annotation annotation2 = a_2.c(2);
        HashMap map2 = new HashMap();
        map2.put(annotation2.annotationType(), annotation2);
        // Here "imageInfo" takes number 2 and "isColdCall" takes 3, the reverse of zzbw and zzcg,
        // where isColdCall is 2 and imageInfo is 3.
        zzc = new FieldSpec("imageInfo", androidx.appcompat.graphics.drawable.Shorthands.k(map2), null);
        Annotation annotation3 = a_2.c(3);
        HashMap map3 = new HashMap();
        map3.put(annotation3.annotationType(), annotation3);
        zzd = new FieldSpec("isColdCall", androidx.appcompat.graphics.drawable.Shorthands.k(map3), null);
    }

    @Override // encoding.RecordEncoder
    public final void encode(Object value, Object sink) throws IOException {
        // The value must be a zzbb and the sink a RecordSink, or these casts throw
        // ClassCastException.
        zzbb event = (zzbb)value;
        RecordSink recordSink = (RecordSink)sink;
        throw null;
    }

    private zzcc() {}
}
