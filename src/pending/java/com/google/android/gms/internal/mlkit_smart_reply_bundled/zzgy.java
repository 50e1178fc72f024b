/*
 * Provides a single shared ClickListeners encoder for zzkl objects with one field descriptor,
 * "errorCode", created once at class load; the private constructor leaves zza as the only
 * instance.
 */
package com.google.android.gms.internal.mlkit_smart_reply_bundled;

import androidx.appcompat.view.ClassNames;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoders.ActionBarBackClickListener;
import encoders.ClickListeners;
import encoders.EncodedField;

final class zzgy implements ClickListeners {
    public static final zzgy zza = new zzgy();

    private static final EncodedField zzb;

    static {
        // The descriptor's map holds just the annotation from ClassNames.c(1), keyed by its
        // annotation type, before Shorthands.k is applied.
        Annotation annotation = ClassNames.c(1);
        HashMap map = new HashMap<>();
        map.put(annotation.annotationType(), annotation);
        zzb = new EncodedField("errorCode", androidx.appcompat.graphics.drawable.Shorthands.k(map), null);
    }

    private zzgy() {
    }

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        // Only checks the argument types; encoding itself always fails.
        zzkl errorCodeEvent = (zzkl) obj;
        ActionBarBackClickListener actionBarBackClickListener = (ActionBarBackClickListener) obj2;
        throw null;
    }
}
