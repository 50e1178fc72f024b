/*
 * Provides a single shared ClickListeners encoder for zzki objects with field descriptors
 * "eventType" and "errorCode", set up once at class load; zza is the only instance since the
 * constructor is private.
 */
package com.google.android.gms.internal.mlkit_smart_reply_bundled;

import androidx.appcompat.view.ClassNames;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoders.ActionBarBackClickListener;
import encoders.ClickListeners;
import encoders.EncodedField;

final class zzgt implements ClickListeners {
    public static final zzgt zza = new zzgt();

    private static final EncodedField zzb;
    private static final EncodedField zzc;

    static {
        // A fresh map per descriptor keeps each one holding only its own annotation, the first
        // from ClassNames.c(1) and the second from ClassNames.c(2), in the order the fields are
        // declared.
        Annotation annotation = ClassNames.c(1);
        HashMap map = new HashMap<>();
        map.put(annotation.annotationType(), annotation);
        zzb = new EncodedField("eventType", androidx.appcompat.graphics.drawable.Shorthands.k(map), null);
        Annotation annotation1 = ClassNames.c(2);
        HashMap map1 = new HashMap<>();
        map1.put(annotation1.annotationType(), annotation1);
        zzc = new EncodedField("errorCode", androidx.appcompat.graphics.drawable.Shorthands.k(map1), null);
    }

    private zzgt() {
    }

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        // Only checks the argument types; encoding itself always fails.
        zzki smartReplyEvent = (zzki) obj;
        ActionBarBackClickListener actionBarBackClickListener = (ActionBarBackClickListener) obj2;
        throw null;
    }
}
