/*
 * Implements ObjectEncoder for ErrorCode objects through the single INSTANCE. Class initialization
 * builds one FieldDescriptor, errorCode, from a one-entry annotation map, and encode casts its
 * arguments to ErrorCode and ObjectEncoderContext.
 */
package com.google.android.gms.internal.mlkit_smart_reply_bundled;

import androidx.appcompat.view.ClassNames;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoders.FieldDescriptor;
import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;

final class ErrorCodeEncoder3 implements ObjectEncoder {
  public static final ErrorCodeEncoder3 INSTANCE = new ErrorCodeEncoder3();
  private static final FieldDescriptor errorCodeDescriptor;

  @Override
  public final void encode(Object obj, Object context) throws IOException {
    ErrorCode errorCode = (ErrorCode) obj;
    ObjectEncoderContext encoderContext = (ObjectEncoderContext) context;
    // No field-writing logic in this build: encoding always fails.
    throw null;
  }

  static {
    // Only one descriptor exists here, so ClassNames.c is called once, with 1, and the map gets
    // exactly one entry keyed by annotationType().
    Annotation annotation = ClassNames.c(1);
    HashMap map = new HashMap<>();
    map.put(annotation.annotationType(), annotation);
    errorCodeDescriptor = new FieldDescriptor("errorCode", androidx.appcompat.graphics.drawable.Shorthands.k(map), null);
  }

  private ErrorCodeEncoder3() {}
}
