/*
 * Implements ObjectEncoder for LabelerOptions objects through the single INSTANCE. Class
 * initialization builds three FieldDescriptors, maxLabels, confidenceThreshold and
 * customLocalModelOptions, and encode casts its arguments to LabelerOptions and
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

final class LabelerOptionsEncoder implements ObjectEncoder {
  /**
   * Created before the static block assigns the three descriptors; this is harmless only while the
   * private constructor stays empty and reads none of them.
   */
  public static final LabelerOptionsEncoder INSTANCE = new LabelerOptionsEncoder();
  private static final FieldDescriptor maxLabelsDescriptor;
  private static final FieldDescriptor confidenceThresholdDescriptor;
  private static final FieldDescriptor customLocalModelOptionsDescriptor;

  @Override
  public final void encode(Object obj, Object context) throws IOException {
    LabelerOptions labelerOptions = (LabelerOptions) obj;
    ObjectEncoderContext encoderContext = (ObjectEncoderContext) context;
    // No field-writing logic in this build: encoding always fails.
    throw null;
  }

  static {
    // Each of the three descriptors gets the next integer in declaration order, 1 to 3, and a
    // fresh HashMap holding one annotation under its annotationType(). null is passed as every
    // FieldDescriptor's third argument.
    Annotation annotation = ClassNames.c(1);
    HashMap map = new HashMap<>();
    map.put(annotation.annotationType(), annotation);
    maxLabelsDescriptor = new FieldDescriptor("maxLabels", androidx.appcompat.graphics.drawable.Shorthands.k(map), null);
    Annotation annotation2 = ClassNames.c(2);
    HashMap map2 = new HashMap<>();
    map2.put(annotation2.annotationType(), annotation2);
    confidenceThresholdDescriptor = new FieldDescriptor("confidenceThreshold", androidx.appcompat.graphics.drawable.Shorthands.k(map2), null);
    Annotation annotation3 = ClassNames.c(3);
    HashMap map3 = new HashMap<>();
    map3.put(annotation3.annotationType(), annotation3);
    customLocalModelOptionsDescriptor = new FieldDescriptor("customLocalModelOptions", androidx.appcompat.graphics.drawable.Shorthands.k(map3), null);
  }

  private LabelerOptionsEncoder() {}
}
