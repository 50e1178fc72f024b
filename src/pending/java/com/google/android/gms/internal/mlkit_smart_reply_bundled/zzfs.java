/*
 * Holds the field descriptors for a zzjh event: detectorOptions as number 1 and errorCode as
 * number 2. Both are created once at class load and shared through the single instance zza. encode
 * casts its two arguments to zzjh and ClickListeners.
 */
package com.google.android.gms.internal.mlkit_smart_reply_bundled;

import androidx.appcompat.view.ClassNames;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoders.ActionBarBackClickListener;
import encoders.ClickListeners;
import encoders.FieldInfo;

final class zzfs implements ActionBarBackClickListener {
    /**
     * The only instance, since the constructor is private.
     */
    public static final zzfs zza = new zzfs();
    private static final FieldInfo zzb;
    private static final FieldInfo zzc;

    // Each field descriptor carries its numbered annotation as a property.
    static {
        Annotation field = ClassNames.c(1);

        // One entry keyed by the annotation type. A separate map per descriptor keeps each
        // descriptor's properties apart.
        HashMap map = new HashMap();
        map.put(field.annotationType(), field);
        zzb = new FieldInfo("detectorOptions", androidx.appcompat.graphics.drawable.Shorthands.k(map), null);

        Annotation field2 = ClassNames.c(2);

        HashMap map2 = new HashMap();
        map2.put(field2.annotationType(), field2);
        zzc = new FieldInfo("errorCode", androidx.appcompat.graphics.drawable.Shorthands.k(map2), null);
    }

    private zzfs() {
    }

    // Always fails with a NullPointerException.
    @Override
    public final void encode(Object o, Object o2) throws IOException {
        zzjh detectorEvent = (zzjh) o;
        ClickListeners ClickListeners = (ClickListeners) o2;
        throw null;
    }
}
