/*
 * Implements ObjectEncoder for DetectorOptionsErrorCode objects via one shared INSTANCE, and a
 * private constructor blocks any other instance. Class initialization fills two FieldDescriptors,
 * detectorOptions and errorCode. encode casts its arguments to DetectorOptionsErrorCode and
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

final class DetectorOptionsErrorCodeEncoder implements ObjectEncoder {
  public static final DetectorOptionsErrorCodeEncoder INSTANCE = new DetectorOptionsErrorCodeEncoder();
  private static final FieldDescriptor detectorOptionsDescriptor;
  private static final FieldDescriptor errorCodeDescriptor;

  @Override
  public final void encode(Object obj, Object context) throws IOException {
    DetectorOptionsErrorCode detectorOptionsErrorCode = (DetectorOptionsErrorCode) obj;
    ObjectEncoderContext encoderContext = (ObjectEncoderContext) context;
    // No field-writing logic in this build: encoding always fails.
    throw null;
  }

  static {
    // The argument 1 here and 2 for errorCode follow declaration order. Each annotation sits alone
    // in its own HashMap keyed by annotationType(), so a lookup by that annotation class returns
    // it.
    Annotation annotation = ClassNames.c(1);
    HashMap map = new HashMap<>();
    map.put(annotation.annotationType(), annotation);
    detectorOptionsDescriptor = new FieldDescriptor("detectorOptions", androidx.appcompat.graphics.drawable.Shorthands.k(map), null);
    Annotation annotation2 = ClassNames.c(2);
    HashMap map2 = new HashMap<>();
    map2.put(annotation2.annotationType(), annotation2);
    errorCodeDescriptor = new FieldDescriptor("errorCode", androidx.appcompat.graphics.drawable.Shorthands.k(map2), null);
  }

  private DetectorOptionsErrorCodeEncoder() {}
}
