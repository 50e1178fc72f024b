/*
 * Provides a single shared ClickListeners encoder for zzkj objects, describing four fields:
 * "category", "classificationConfidence", "trackingId" and "labelCount". Their descriptors are
 * built once when the class loads, and because the constructor is private, zza is the only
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

final class zzgw implements ClickListeners {
    /**
     * The one instance callers share.
     */
    public static final zzgw zza = new zzgw();

    private static final EncodedField zzb;
    private static final EncodedField zzc;
    private static final EncodedField zzd;
    private static final EncodedField zze;

    static {
        // Each field pairs its name with a fresh one-entry map holding the annotation from
        // ClassNames.c, keyed by that annotation's type; the arguments 1 to 4 follow the order
        // zzb, zzc, zzd, zze, so moving a block changes the number a name is paired with.
        Annotation annotation = ClassNames.c(1);
        HashMap map = new HashMap<>();
        map.put(annotation.annotationType(), annotation);
        zzb = new EncodedField("category", androidx.appcompat.graphics.drawable.Shorthands.k(map), null);
        Annotation annotation1 = ClassNames.c(2);
        HashMap map1 = new HashMap<>();
        map1.put(annotation1.annotationType(), annotation1);
        zzc = new EncodedField("classificationConfidence", androidx.appcompat.graphics.drawable.Shorthands.k(map1), null);
        Annotation annotation2 = ClassNames.c(3);
        HashMap map2 = new HashMap<>();
        map2.put(annotation2.annotationType(), annotation2);
        zzd = new EncodedField("trackingId", androidx.appcompat.graphics.drawable.Shorthands.k(map2), null);
        Annotation annotation3 = ClassNames.c(4);
        HashMap map3 = new HashMap<>();
        map3.put(annotation3.annotationType(), annotation3);
        zze = new EncodedField("labelCount", androidx.appcompat.graphics.drawable.Shorthands.k(map3), null);
    }

    private zzgw() {
    }

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        // Only checks the argument types; encoding itself always fails.
        zzkj objectDetectionEvent = (zzkj) obj;
        ActionBarBackClickListener actionBarBackClickListener = (ActionBarBackClickListener) obj2;
        throw null;
    }
}
