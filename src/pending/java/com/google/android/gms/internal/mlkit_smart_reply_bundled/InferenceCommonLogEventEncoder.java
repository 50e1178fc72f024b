/*
 * Implements ObjectEncoder for InferenceCommonLogEvent objects through the single INSTANCE. Class
 * initialization builds two FieldDescriptors, inferenceCommonLogEvent and imageInfo, passing 1 and
 * 2 to ClassNames.c in declaration order. encode casts its arguments to InferenceCommonLogEvent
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

final class InferenceCommonLogEventEncoder implements ObjectEncoder {
  /**
   * Static initializers run in textual order, so this instance is created while both descriptors
   * are still null. The constructor reads neither of them, which keeps that order workable.
   */
  public static final InferenceCommonLogEventEncoder INSTANCE = new InferenceCommonLogEventEncoder();
  private static final FieldDescriptor inferenceCommonLogEventDescriptor;
  private static final FieldDescriptor imageInfoDescriptor;

  @Override
  public final void encode(Object obj, Object context) throws IOException {
    InferenceCommonLogEvent inferenceCommonLogEvent = (InferenceCommonLogEvent) obj;
    ObjectEncoderContext encoderContext = (ObjectEncoderContext) context;
    // No field-writing logic in this build: encoding always fails.
    throw null;
  }

  static {
    Annotation annotation = ClassNames.c(1);
    HashMap map = new HashMap<>();
    map.put(annotation.annotationType(), annotation);
    inferenceCommonLogEventDescriptor = new FieldDescriptor("inferenceCommonLogEvent", androidx.appcompat.graphics.drawable.Shorthands.k(map), null);
    Annotation annotation2 = ClassNames.c(2);
    HashMap map2 = new HashMap<>();
    map2.put(annotation2.annotationType(), annotation2);
    imageInfoDescriptor = new FieldDescriptor("imageInfo", androidx.appcompat.graphics.drawable.Shorthands.k(map2), null);
  }

  private InferenceCommonLogEventEncoder() {}
}
