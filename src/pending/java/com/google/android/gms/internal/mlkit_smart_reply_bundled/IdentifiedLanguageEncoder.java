/*
 * Implements ObjectEncoder for IdentifiedLanguage objects through the single INSTANCE. Class
 * initialization builds one FieldDescriptor, identifiedLanguage, from a one-entry map of an
 * annotation keyed by its annotationType(), and encode casts its arguments to IdentifiedLanguage
 * and ObjectEncoderContext.
 */
package com.google.android.gms.internal.mlkit_smart_reply_bundled;

import androidx.appcompat.view.ClassNames;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoders.FieldDescriptor;
import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;

final class IdentifiedLanguageEncoder implements ObjectEncoder {
  /**
   * Assigned before the static block runs, which works because the empty constructor never reads
   * the descriptor.
   */
  public static final IdentifiedLanguageEncoder INSTANCE = new IdentifiedLanguageEncoder();
  private static final FieldDescriptor identifiedLanguageDescriptor;

  @Override
  public final void encode(Object obj, Object context) throws IOException {
    IdentifiedLanguage identifiedLanguage = (IdentifiedLanguage) obj;
    ObjectEncoderContext encoderContext = (ObjectEncoderContext) context;
    // No field-writing logic in this build: encoding always fails.
    throw null;
  }

  static {
    Annotation annotation = ClassNames.c(1);
    HashMap map = new HashMap<>();
    map.put(annotation.annotationType(), annotation);
    identifiedLanguageDescriptor = new FieldDescriptor("identifiedLanguage", androidx.appcompat.graphics.drawable.Shorthands.k(map), null);
  }

  private IdentifiedLanguageEncoder() {}
}
