/*
 * Keeps one shared ActionBarBackClickListener whose static block builds four EncoderFields:
 * "remoteModelOptions", "localModelOptions", "errorCodes" and "modelInitializationMs". Each field
 * carries an annotation made by ClassNames.c, numbered 1 to 4 in declaration order. encode casts
 * its arguments to zzeb and ClickListeners, so arguments of other types end in a
 * ClassCastException.
 */
package com.google.android.gms.internal.mlkit_smart_reply_bundled;

import androidx.appcompat.view.ClassNames;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoding.EncoderField;
import encoding.ActionBarBackClickListener;
import encoding.ClickListeners;

final class zzfb implements ActionBarBackClickListener {
    /**
     * The private constructor makes this the only instance. It is built before the static block
     * assigns zzb to zze, which works because the constructor touches no static field.
     */
    public static final zzfb zza = new zzfb();
    private static final EncoderField zzb;
    private static final EncoderField zzc;
    private static final EncoderField zzd;
    private static final EncoderField zze;

    static {
        // Each descriptor gets a fresh one-entry HashMap keyed by the annotation's own type, so no
        // two fields share a map and no key can clash. A new field should follow the same pattern
        // with the next number, 5.
        Annotation annotation = ClassNames.c(1);
        HashMap hashMap = new HashMap<>();
        hashMap.put(annotation.annotationType(), annotation);
        zzb = new EncoderField("remoteModelOptions", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap), null);
        Annotation annotation2 = ClassNames.c(2);
        HashMap hashMap2 = new HashMap<>();
        hashMap2.put(annotation2.annotationType(), annotation2);
        zzc = new EncoderField("localModelOptions", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap2), null);
        Annotation annotation3 = ClassNames.c(3);
        HashMap hashMap3 = new HashMap<>();
        hashMap3.put(annotation3.annotationType(), annotation3);
        zzd = new EncoderField("errorCodes", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap3), null);
        Annotation annotation4 = ClassNames.c(4);
        HashMap hashMap4 = new HashMap<>();
        hashMap4.put(annotation4.annotationType(), annotation4);
        zze = new EncoderField("modelInitializationMs", androidx.appcompat.graphics.drawable.Shorthands.k(hashMap4), null);
    }

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        zzeb value = (zzeb) obj;
        ClickListeners clickListeners = (ClickListeners) obj2;
        // Encoding always fails here with a NullPointerException.
        throw null;
    }

    private zzfb() {
    }
}
