/*
 * Implements ObjectEncoder for ErrorCodeDuration objects through the single INSTANCE. Class
 * initialization builds FieldDescriptors for errorCode and durationMs, each wrapping a one-entry
 * map from an annotation type to its annotation. encode casts its arguments to ErrorCodeDuration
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

final class ErrorCodeDurationEncoder implements ObjectEncoder {
  /**
   * Built before the static block runs, since static initializers execute in textual order; the
   * constructor is empty, so no descriptor is read while it is still null.
   */
  public static final ErrorCodeDurationEncoder INSTANCE = new ErrorCodeDurationEncoder();
  private static final FieldDescriptor errorCodeDescriptor;
  private static final FieldDescriptor durationMsDescriptor;

  @Override
  public final void encode(Object obj, Object context) throws IOException {
    ErrorCodeDuration errorCodeDuration = (ErrorCodeDuration) obj;
    ObjectEncoderContext encoderContext = (ObjectEncoderContext) context;
    // No field-writing logic in this build: encoding always fails.
    throw null;
  }

  static {
    Annotation annotation = ClassNames.c(1);
    HashMap map = new HashMap<>();
    map.put(annotation.annotationType(), annotation);
    errorCodeDescriptor = new FieldDescriptor("errorCode", androidx.appcompat.graphics.drawable.Shorthands.k(map), null);
    Annotation annotation2 = ClassNames.c(2);
    HashMap map2 = new HashMap<>();
    map2.put(annotation2.annotationType(), annotation2);
    durationMsDescriptor = new FieldDescriptor("durationMs", androidx.appcompat.graphics.drawable.Shorthands.k(map2), null);
  }

  private ErrorCodeDurationEncoder() {}
}
