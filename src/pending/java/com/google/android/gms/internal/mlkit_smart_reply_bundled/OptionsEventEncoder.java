/*
 * Holds one shared implementation of c_2 with three named b_2 descriptors, created when the class
 * loads: options as 1, eventType as 2 and errorCode as 3. encode takes an OptionsEvent value and a
 * d_2 context as plain Objects and casts them.
 */
package com.google.android.gms.internal.mlkit_smart_reply_bundled;

import androidx.appcompat.view.ClassNames;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import t5.b_2;
import t5.c_2;
import t5.d_2;

final class OptionsEventEncoder implements c_2 {
    /**
     * Built before the static block runs; the empty constructor touches no descriptor, so the
     * order does not matter.
     */
    public static final OptionsEventEncoder INSTANCE = new OptionsEventEncoder();
    private static final b_2 ERROR_CODE_DESCRIPTOR;
    private static final b_2 EVENT_TYPE_DESCRIPTOR;
    private static final b_2 OPTIONS_DESCRIPTOR;

    // Field descriptors, each carrying an annotation built from its index.
    static {
        Annotation annotation = ClassNames.c(1);
        HashMap map = new HashMap<>();
        map.put(annotation.annotationType(), annotation);
        OPTIONS_DESCRIPTOR = new b_2("options", androidx.appcompat.graphics.drawable.Shorthands.k(map), null);
        Annotation annotation1 = ClassNames.c(2);
        HashMap map1 = new HashMap<>();
        map1.put(annotation1.annotationType(), annotation1);
        EVENT_TYPE_DESCRIPTOR = new b_2("eventType", androidx.appcompat.graphics.drawable.Shorthands.k(map1), null);
        Annotation annotation2 = ClassNames.c(3);
        HashMap map2 = new HashMap<>();
        map2.put(annotation2.annotationType(), annotation2);
        ERROR_CODE_DESCRIPTOR = new b_2("errorCode", androidx.appcompat.graphics.drawable.Shorthands.k(map2), null);
    }

    /**
     * Private, so INSTANCE is the only instance the class itself creates.
     */
    private OptionsEventEncoder() {
    }

    @Override // t5.c_2
    public final void encode(Object obj, Object obj2) throws IOException {
        // Arguments of any other type fail here with ClassCastException.
        OptionsEvent event = (OptionsEvent) obj;
        d_2 context = (d_2) obj2;
        throw null;
    }
}
