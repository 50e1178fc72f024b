/*
 * Holds one shared encoder, zza, for zzhr messages and a single EncodedField descriptor named api,
 * built at class load from a one-entry annotation map.
 */
package com.google.android.gms.internal.mlkit_smart_reply_common;

import androidx.ads.identifier.a_2;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoders.EncodedField;
import encoders.ActionBarBackClickListener;
import encoders.ClickListeners;

final class zzee implements ActionBarBackClickListener {
    public static final zzee zza = new zzee();
    private static final EncodedField zzb;

    @Override
    public final void encode(Object value, Object context) throws IOException {
        // A value other than a zzhr, or a context other than ClickListeners, fails with
        // ClassCastException here.
        zzhr message = (zzhr)value;
        ClickListeners encoderContext = (ClickListeners)context;
        throw null;
    }

    private zzee() {
    }

    static {
        Annotation annotation = a_2.c(1);
        HashMap map = new HashMap<>();
        map.put(annotation.annotationType(), annotation);
        zzb = new EncodedField("api", androidx.appcompat.graphics.drawable.Shorthands.k(map), null);
    }
}
