/*
 * Provides a single shared ClickListeners encoder for zzjx objects, with one field descriptor
 * named "api" created once when the class loads. The private constructor means zza is the only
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

final class zzgm implements ClickListeners {
    public static final zzgm zza = new zzgm();

    private static final EncodedField zzb;

    static {
        // The annotation from ClassNames.c(1) goes into a map keyed by its own annotation type,
        // and Shorthands.k of that map is attached to the descriptor.
        Annotation annotation = ClassNames.c(1);
        HashMap map = new HashMap<>();
        map.put(annotation.annotationType(), annotation);
        zzb = new EncodedField("api", androidx.appcompat.graphics.drawable.Shorthands.k(map), null);
    }

    private zzgm() {
    }

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        // Only checks the argument types; encoding itself always fails.
        zzjx apiEvent = (zzjx) obj;
        ActionBarBackClickListener actionBarBackClickListener = (ActionBarBackClickListener) obj2;
        throw null;
    }
}
