/*
 * Holds one shared implementation of c_2 plus four named b_2 descriptors, all built once when the
 * class loads. The descriptors are numbered 1 to 4 in the order imageFormat, originalImageSize,
 * compressedImageSize, isOdmlImage, which differs from the order the fields are declared in.
 * encode takes an ImageDetails value and a d_2 context as plain Objects and casts them.
 */
package com.google.android.gms.internal.mlkit_smart_reply_bundled;

import androidx.appcompat.view.ClassNames;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import t5.b_2;
import t5.c_2;
import t5.d_2;

final class ImageDetailsEncoder implements c_2 {
    /**
     * Constructed during class initialization, before the static block assigns the descriptors;
     * the constructor reads none of them, so this order does not matter.
     */
    public static final ImageDetailsEncoder INSTANCE = new ImageDetailsEncoder();
    private static final b_2 COMPRESSED_IMAGE_SIZE_DESCRIPTOR;
    private static final b_2 IMAGE_FORMAT_DESCRIPTOR;
    private static final b_2 IS_ODML_IMAGE_DESCRIPTOR;
    private static final b_2 ORIGINAL_IMAGE_SIZE_DESCRIPTOR;

    // Field descriptors, each carrying an annotation built from its index.
    static {
        Annotation annotation = ClassNames.c(1);
        // Each descriptor gets its own fresh map, keyed by the annotation's type, so each map
        // holds exactly one entry.
        HashMap map = new HashMap<>();
        map.put(annotation.annotationType(), annotation);
        IMAGE_FORMAT_DESCRIPTOR = new b_2("imageFormat", androidx.appcompat.graphics.drawable.Shorthands.k(map), null);
        Annotation annotation1 = ClassNames.c(2);
        HashMap map1 = new HashMap<>();
        map1.put(annotation1.annotationType(), annotation1);
        ORIGINAL_IMAGE_SIZE_DESCRIPTOR = new b_2("originalImageSize", androidx.appcompat.graphics.drawable.Shorthands.k(map1), null);
        Annotation annotation2 = ClassNames.c(3);
        HashMap map2 = new HashMap<>();
        map2.put(annotation2.annotationType(), annotation2);
        COMPRESSED_IMAGE_SIZE_DESCRIPTOR = new b_2("compressedImageSize", androidx.appcompat.graphics.drawable.Shorthands.k(map2), null);
        Annotation annotation3 = ClassNames.c(4);
        HashMap map3 = new HashMap<>();
        map3.put(annotation3.annotationType(), annotation3);
        IS_ODML_IMAGE_DESCRIPTOR = new b_2("isOdmlImage", androidx.appcompat.graphics.drawable.Shorthands.k(map3), null);
    }

    private ImageDetailsEncoder() {
    }

    @Override // t5.c_2
    public final void encode(Object obj, Object obj2) throws IOException {
        // An argument of any other type fails here with ClassCastException.
        ImageDetails details = (ImageDetails) obj;
        d_2 context = (d_2) obj2;
        throw null;
    }
}
