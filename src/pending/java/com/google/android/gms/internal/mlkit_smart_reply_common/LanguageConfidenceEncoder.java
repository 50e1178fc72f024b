/*
 * Provides one shared encoder for LanguageConfidenceResult values, with two static
 * FieldDescriptors named confidence and languageCode. The static block builds them once when the
 * class loads, and encode casts the value and its ClickListeners context.
 */
package com.google.android.gms.internal.mlkit_smart_reply_common;

import androidx.ads.identifier.a_2;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoders.FieldDescriptor;
import encoders.ActionBarBackClickListener;
import encoders.ClickListeners;

final class LanguageConfidenceEncoder implements ActionBarBackClickListener {
  /**
   * This instance is created before the static block assigns either descriptor; the constructor
   * uses neither.
   */
  public static final LanguageConfidenceEncoder instance = new LanguageConfidenceEncoder();
  private static final FieldDescriptor confidenceDescriptor;
  private static final FieldDescriptor languageCodeDescriptor;

  // Each descriptor carries an annotation built from its field tag.
  static {
    // Following declaration order, confidence takes tag 1 and languageCode takes tag 2.
    Annotation annotation = a_2.c(1);
    HashMap map = new HashMap<>();
    // Keying by the annotation's own type leaves one entry in the map.
    map.put(annotation.annotationType(), annotation);
    confidenceDescriptor =
        new FieldDescriptor("confidence", androidx.appcompat.graphics.drawable.Shorthands.k(map), null);
    Annotation annotation1 = a_2.c(2);
    HashMap map1 = new HashMap<>();
    map1.put(annotation1.annotationType(), annotation1);
    languageCodeDescriptor =
        new FieldDescriptor("languageCode", androidx.appcompat.graphics.drawable.Shorthands.k(map1), null);
  }

  /**
   * Construction is private, so all callers use instance.
   */
  private LanguageConfidenceEncoder() {}

  @Override
  public final void encode(Object obj, Object obj2) throws IOException {
    // A value of any other type fails here with ClassCastException, while null passes.
    LanguageConfidenceResult languageConfidenceResult = (LanguageConfidenceResult) obj;
    ClickListeners context = (ClickListeners) obj2;
    // Always fails with a NullPointerException.
    throw null;
  }
}
