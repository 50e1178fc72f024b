/*
 * Holds one shared implementation of c_2 with two named b_2 descriptors, created when the class
 * loads: source as 1 and errorCode as 2. encode takes a SourceError value and a d_2 context as
 * plain Objects and casts them.
 */
package com.google.android.gms.internal.mlkit_smart_reply_bundled;

import androidx.appcompat.view.ClassNames;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import t5.b_2;
import t5.c_2;
import t5.d_2;

final class SourceErrorEncoder implements c_2 {
    public static final SourceErrorEncoder INSTANCE = new SourceErrorEncoder();
    private static final b_2 ERROR_CODE_DESCRIPTOR;
    private static final b_2 SOURCE_DESCRIPTOR;

    // Field descriptors, each carrying an annotation built from its index.
    static {
        Annotation annotation = ClassNames.c(1);
        // A separate map per descriptor, keyed by annotation type, so each map holds a single
        // entry.
        HashMap map = new HashMap<>();
        map.put(annotation.annotationType(), annotation);
        SOURCE_DESCRIPTOR = new b_2("source", androidx.appcompat.graphics.drawable.Shorthands.k(map), null);
        Annotation annotation1 = ClassNames.c(2);
        HashMap map1 = new HashMap<>();
        map1.put(annotation1.annotationType(), annotation1);
        ERROR_CODE_DESCRIPTOR = new b_2("errorCode", androidx.appcompat.graphics.drawable.Shorthands.k(map1), null);
    }

    private SourceErrorEncoder() {
    }

    @Override // t5.c_2
    public final void encode(Object obj, Object obj2) throws IOException {
        // An argument of any other type fails here with ClassCastException.
        SourceError sourceError = (SourceError) obj;
        d_2 context = (d_2) obj2;
        throw null;
    }
}
