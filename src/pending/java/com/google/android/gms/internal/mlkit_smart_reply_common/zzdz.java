/*
 * Keeps a single encoder instance, zza, for zzjz messages. At class load it builds two
 * EncodedField descriptors whose annotations come from the integers 1 and 2 in declaration order,
 * and encode casts its arguments to zzjz and ClickListeners.
 */
package com.google.android.gms.internal.mlkit_smart_reply_common;

import androidx.ads.identifier.a_2;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoders.EncodedField;
import encoders.ActionBarBackClickListener;
import encoders.ClickListeners;

final class zzdz implements ActionBarBackClickListener {
    /**
     * Created ahead of the static block, so zzb and zzc are still null while the private
     * constructor runs.
     */
    public static final zzdz zza = new zzdz();
    private static final EncodedField zzb;
    private static final EncodedField zzc;

    @Override
    public final void encode(Object value, Object context) throws IOException {
        zzjz message = (zzjz)value;
        ClickListeners encoderContext = (ClickListeners)context;
        throw null;
    }

    private zzdz() {
    }

    static {
        Annotation annotation = a_2.c(1);
        HashMap map = new HashMap<>();
        map.put(annotation.annotationType(), annotation);
        zzb = new EncodedField("source", androidx.appcompat.graphics.drawable.Shorthands.k(map), null);
        Annotation annotation1 = a_2.c(2);
        HashMap map1 = new HashMap<>();
        map1.put(annotation1.annotationType(), annotation1);
        zzc = new EncodedField("errorCode", androidx.appcompat.graphics.drawable.Shorthands.k(map1), null);
    }
}
