/*
 * Implements ObjectEncoder for DetectorInitialization objects, reached through the single
 * INSTANCE. Class initialization builds five FieldDescriptors in declaration order:
 * detectorOptions, errorCodes, totalInitializationMs, loggingInitializationMs and otherErrors.
 * encode casts the object to DetectorInitialization and the context to ObjectEncoderContext.
 */
package com.google.android.gms.internal.mlkit_smart_reply_bundled;

import androidx.appcompat.view.ClassNames;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoders.FieldDescriptor;
import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;

final class DetectorInitializationEncoder implements ObjectEncoder {
  /**
   * Created by the first static initializer, before the static block assigns any descriptor; the
   * empty constructor touches no descriptor, so nothing reads them while they are still null.
   */
  public static final DetectorInitializationEncoder INSTANCE = new DetectorInitializationEncoder();
  private static final FieldDescriptor detectorOptionsDescriptor;
  private static final FieldDescriptor errorCodesDescriptor;
  private static final FieldDescriptor totalInitializationMsDescriptor;
  private static final FieldDescriptor loggingInitializationMsDescriptor;
  private static final FieldDescriptor otherErrorsDescriptor;

  @Override
  public final void encode(Object obj, Object context) throws IOException {
    // An argument that is not a DetectorInitialization fails here with a ClassCastException,
    // before the context cast is reached.
    DetectorInitialization detectorInitialization = (DetectorInitialization) obj;
    ObjectEncoderContext encoderContext = (ObjectEncoderContext) context;
    // No field-writing logic in this build: encoding always fails.
    throw null;
  }

  static {
    // Every descriptor follows the same three steps. ClassNames.c is called with the next integer,
    // from 1 for detectorOptions up to 5 for otherErrors. Its annotation goes into a fresh HashMap
    // under its annotationType(). That one-entry map is passed through Shorthands.k into a
    // FieldDescriptor whose third argument is null.
    Annotation annotation = ClassNames.c(1);
    HashMap map = new HashMap<>();
    map.put(annotation.annotationType(), annotation);
    detectorOptionsDescriptor = new FieldDescriptor("detectorOptions", androidx.appcompat.graphics.drawable.Shorthands.k(map), null);
    Annotation annotation2 = ClassNames.c(2);
    HashMap map2 = new HashMap<>();
    map2.put(annotation2.annotationType(), annotation2);
    errorCodesDescriptor = new FieldDescriptor("errorCodes", androidx.appcompat.graphics.drawable.Shorthands.k(map2), null);
    Annotation annotation3 = ClassNames.c(3);
    HashMap map3 = new HashMap<>();
    map3.put(annotation3.annotationType(), annotation3);
    totalInitializationMsDescriptor = new FieldDescriptor("totalInitializationMs", androidx.appcompat.graphics.drawable.Shorthands.k(map3), null);
    Annotation annotation4 = ClassNames.c(4);
    HashMap map4 = new HashMap<>();
    map4.put(annotation4.annotationType(), annotation4);
    loggingInitializationMsDescriptor = new FieldDescriptor("loggingInitializationMs", androidx.appcompat.graphics.drawable.Shorthands.k(map4), null);
    Annotation annotation5 = ClassNames.c(5);
    HashMap map5 = new HashMap<>();
    map5.put(annotation5.annotationType(), annotation5);
    otherErrorsDescriptor = new FieldDescriptor("otherErrors", androidx.appcompat.graphics.drawable.Shorthands.k(map5), null);
  }

  private DetectorInitializationEncoder() {}
}
