/*
 * Implements ObjectEncoder for IdentifiedLanguageConfidence objects through the single INSTANCE.
 * Class initialization builds FieldDescriptors for confidence and languageCode, in that order,
 * each from its own one-entry annotation map. encode casts its arguments to
 * IdentifiedLanguageConfidence and ObjectEncoderContext.
 */
package com.google.android.gms.internal.mlkit_smart_reply_bundled;

import androidx.appcompat.view.ClassNames;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoders.FieldDescriptor;
import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;

final class IdentifiedLanguageConfidenceEncoder implements ObjectEncoder {
  public static final IdentifiedLanguageConfidenceEncoder INSTANCE = new IdentifiedLanguageConfidenceEncoder();
  private static final FieldDescriptor confidenceDescriptor;
  private static final FieldDescriptor languageCodeDescriptor;

  @Override
  public final void encode(Object obj, Object context) throws IOException {
    // An object of any other type fails this cast with a ClassCastException before the context is
    // cast.
    IdentifiedLanguageConfidence identifiedLanguageConfidence = (IdentifiedLanguageConfidence) obj;
    ObjectEncoderContext encoderContext = (ObjectEncoderContext) context;
    // No field-writing logic in this build: encoding always fails.
    throw null;
  }

  static {
    Annotation annotation = ClassNames.c(1);
    HashMap map = new HashMap<>();
    map.put(annotation.annotationType(), annotation);
    confidenceDescriptor = new FieldDescriptor("confidence", androidx.appcompat.graphics.drawable.Shorthands.k(map), null);
    // Index 2 follows languageCode's place after confidence. A separate HashMap keeps the two
    // descriptors from being built on the same map object.
    Annotation annotation2 = ClassNames.c(2);
    HashMap map2 = new HashMap<>();
    map2.put(annotation2.annotationType(), annotation2);
    languageCodeDescriptor = new FieldDescriptor("languageCode", androidx.appcompat.graphics.drawable.Shorthands.k(map2), null);
  }

  private IdentifiedLanguageConfidenceEncoder() {}
}
