/*
 * Provides one shared encoder for DetectorErrorEventInfo values, with two static FieldDescriptors
 * named detectorOptions and errorCode. Both descriptors are set up once in the static block when
 * the class loads. encode only casts the event and the ClickListeners context before leaving.
 */
package com.google.android.gms.internal.mlkit_smart_reply_common;

import androidx.ads.identifier.a_2;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoders.FieldDescriptor;
import encoders.ActionBarBackClickListener;
import encoders.ClickListeners;

final class DetectorErrorEventEncoder implements ActionBarBackClickListener {
  /**
   * This instance is created before the static block runs, so both descriptors are null at that
   * moment; the constructor touches neither of them.
   */
  public static final DetectorErrorEventEncoder instance = new DetectorErrorEventEncoder();
  private static final FieldDescriptor detectorOptionsDescriptor;
  private static final FieldDescriptor errorCodeDescriptor;

  // Each descriptor carries an annotation built from its field tag.
  static {
    // The tag numbers match the field order: detectorOptions is 1 and errorCode is 2.
    Annotation annotation = a_2.c(1);
    HashMap map = new HashMap<>();
    // The map is keyed by the annotation's own type, so it holds that single annotation.
    map.put(annotation.annotationType(), annotation);
    detectorOptionsDescriptor =
        new FieldDescriptor("detectorOptions", androidx.appcompat.graphics.drawable.Shorthands.k(map), null);
    Annotation annotation1 = a_2.c(2);
    HashMap map1 = new HashMap<>();
    map1.put(annotation1.annotationType(), annotation1);
    errorCodeDescriptor =
        new FieldDescriptor("errorCode", androidx.appcompat.graphics.drawable.Shorthands.k(map1), null);
  }

  /**
   * Construction is blocked from outside the class, so callers share instance.
   */
  private DetectorErrorEventEncoder() {}

  @Override
  public final void encode(Object obj, Object obj2) throws IOException {
    // A non-DetectorErrorEventInfo object raises ClassCastException here, and the same holds for
    // the second cast below, while a null value passes.
    DetectorErrorEventInfo detectorErrorEventInfo = (DetectorErrorEventInfo) obj;
    ClickListeners context = (ClickListeners) obj2;
    // Always fails with a NullPointerException.
    throw null;
  }
}
