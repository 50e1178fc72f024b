/*
 * Provides one shared encoder for DetectorOptionsEvent2 values, with three static FieldDescriptors
 * named maxLabels, confidenceThreshold and customLocalModelOptions. The static block fills the
 * three descriptors in declaration order when the class loads. encode casts the value and its
 * ClickListeners context and stops there.
 */
package com.google.android.gms.internal.mlkit_smart_reply_common;

import androidx.ads.identifier.a_2;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoders.FieldDescriptor;
import encoders.ActionBarBackClickListener;
import encoders.ClickListeners;

final class DetectorOptionsEncoder2 implements ActionBarBackClickListener {
  /**
   * Textual order of static initialization means this instance exists before any of the three
   * descriptors is assigned; the empty constructor reads none of them.
   */
  public static final DetectorOptionsEncoder2 instance = new DetectorOptionsEncoder2();
  private static final FieldDescriptor maxLabelsDescriptor;
  private static final FieldDescriptor confidenceThresholdDescriptor;
  private static final FieldDescriptor customLocalModelOptionsDescriptor;

  // Each descriptor carries an annotation built from its field tag.
  static {
    // Tags count up with the field order: maxLabels is 1, confidenceThreshold is 2 and
    // customLocalModelOptions is 3.
    Annotation annotation = a_2.c(1);
    HashMap map = new HashMap<>();
    // Because the key is the annotation's own type, each of the three maps has exactly one entry.
    map.put(annotation.annotationType(), annotation);
    maxLabelsDescriptor =
        new FieldDescriptor("maxLabels", androidx.appcompat.graphics.drawable.Shorthands.k(map), null);
    Annotation annotation1 = a_2.c(2);
    HashMap map1 = new HashMap<>();
    map1.put(annotation1.annotationType(), annotation1);
    confidenceThresholdDescriptor =
        new FieldDescriptor("confidenceThreshold", androidx.appcompat.graphics.drawable.Shorthands.k(map1), null);
    Annotation annotation2 = a_2.c(3);
    HashMap map2 = new HashMap<>();
    map2.put(annotation2.annotationType(), annotation2);
    customLocalModelOptionsDescriptor =
        new FieldDescriptor("customLocalModelOptions", androidx.appcompat.graphics.drawable.Shorthands.k(map2), null);
  }

  /**
   * The private constructor keeps instance as the sole object of this class.
   */
  private DetectorOptionsEncoder2() {}

  @Override
  public final void encode(Object obj, Object obj2) throws IOException {
    // An object of another class fails this cast with ClassCastException, while null passes.
    DetectorOptionsEvent2 detectorOptionsEvent2 = (DetectorOptionsEvent2) obj;
    ClickListeners context = (ClickListeners) obj2;
    // Always fails with a NullPointerException.
    throw null;
  }
}
