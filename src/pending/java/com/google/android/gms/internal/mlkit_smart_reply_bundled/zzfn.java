/*
 * Declares the field descriptors for an encoder shared as one instance. The three fields are
 * inferenceCommonLogEvent, options and imageInfo, numbered 1 to 3 in that order. Each descriptor
 * is built once when the class loads and never changes after that. encode casts its two arguments
 * to zzjc and ClickListeners.
 */
package com.google.android.gms.internal.mlkit_smart_reply_bundled;

import androidx.appcompat.view.ClassNames;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoders.ActionBarBackClickListener;
import encoders.ClickListeners;
import encoders.FieldInfo;

final class zzfn implements ActionBarBackClickListener {
    /**
     * The only instance, since the private constructor keeps callers from making others.
     */
    public static final zzfn zza = new zzfn();
    private static final FieldInfo zzb;
    private static final FieldInfo zzc;
    private static final FieldInfo zzd;

    // Each field descriptor carries its numbered annotation as a property.
    static {
        Annotation field = ClassNames.c(1);

        // Keyed by the annotation's own type, so this map holds exactly one entry. Each descriptor
        // gets a fresh map, which keeps their properties separate.
        HashMap map = new HashMap();
        map.put(field.annotationType(), field);
        zzb = new FieldInfo("inferenceCommonLogEvent", androidx.appcompat.graphics.drawable.Shorthands.k(map), null);

        Annotation field2 = ClassNames.c(2);

        HashMap map2 = new HashMap();
        map2.put(field2.annotationType(), field2);
        zzc = new FieldInfo("options", androidx.appcompat.graphics.drawable.Shorthands.k(map2), null);

        Annotation field3 = ClassNames.c(3);

        HashMap map3 = new HashMap();
        map3.put(field3.annotationType(), field3);
        zzd = new FieldInfo("imageInfo", androidx.appcompat.graphics.drawable.Shorthands.k(map3), null);
    }

    private zzfn() {
    }

    // Always fails with a NullPointerException.
    @Override
    public final void encode(Object o, Object o2) throws IOException {
        zzjc inferenceCommonLogEvent = (zzjc) o;
        ClickListeners ClickListeners = (ClickListeners) o2;
        throw null;
    }
}
