/*
 * Implements ObjectEncoder for IdentifiedLanguages objects through the single INSTANCE. Class
 * initialization builds one FieldDescriptor, identifiedLanguages, from a HashMap holding a single
 * annotation under its annotationType(), and encode casts its arguments to IdentifiedLanguages and
 * ObjectEncoderContext.
 */
package com.google.android.gms.internal.mlkit_smart_reply_bundled;

import androidx.appcompat.view.ClassNames;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoders.FieldDescriptor;
import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;

final class IdentifiedLanguagesEncoder implements ObjectEncoder {
  public static final IdentifiedLanguagesEncoder INSTANCE = new IdentifiedLanguagesEncoder();
  private static final FieldDescriptor identifiedLanguagesDescriptor;

  @Override
  public final void encode(Object obj, Object context) throws IOException {
    // Passing any other object type throws a ClassCastException here, so the context cast below is
    // never reached.
    IdentifiedLanguages identifiedLanguages = (IdentifiedLanguages) obj;
    ObjectEncoderContext encoderContext = (ObjectEncoderContext) context;
    // No field-writing logic in this build: encoding always fails.
    throw null;
  }

  static {
    Annotation annotation = ClassNames.c(1);
    HashMap map = new HashMap<>();
    map.put(annotation.annotationType(), annotation);
    identifiedLanguagesDescriptor = new FieldDescriptor("identifiedLanguages", androidx.appcompat.graphics.drawable.Shorthands.k(map), null);
  }

  private IdentifiedLanguagesEncoder() {}
}
