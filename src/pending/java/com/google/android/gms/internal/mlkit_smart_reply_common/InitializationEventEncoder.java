/*
 * Provides one shared encoder for InitializationEvent values, with five static FieldDescriptors:
 * detectorOptions, errorCode, totalInitializationMs, loggingInitializationMs and otherErrors. The
 * static block builds them in declaration order when the class loads, repeating one pattern for
 * each field. It takes a tag, puts that annotation in a fresh map keyed by its own type, and
 * passes the result to the FieldDescriptor constructor with the field name. encode casts the event
 * and its ClickListeners context.
 */
package com.google.android.gms.internal.mlkit_smart_reply_common;

import androidx.ads.identifier.a_2;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoders.FieldDescriptor;
import encoders.ActionBarBackClickListener;
import encoders.ClickListeners;

final class InitializationEventEncoder implements ActionBarBackClickListener {
  /**
   * Because static initializers run top to bottom, this instance is built while all five
   * descriptors are still null; the empty constructor reads none of them.
   */
  public static final InitializationEventEncoder instance = new InitializationEventEncoder();
  private static final FieldDescriptor detectorOptionsDescriptor;
  private static final FieldDescriptor errorCodeDescriptor;
  private static final FieldDescriptor totalInitializationMsDescriptor;
  private static final FieldDescriptor loggingInitializationMsDescriptor;
  private static final FieldDescriptor otherErrorsDescriptor;

  // Each descriptor carries an annotation built from its field tag.
  static {
    // Tags rise from 1 to 5 in field order: detectorOptions 1, errorCode 2, totalInitializationMs
    // 3, loggingInitializationMs 4, otherErrors 5. Adding a field means taking the next number, 6,
    // and repeating the same four steps.
    Annotation annotation = a_2.c(1);
    HashMap map = new HashMap<>();
    // A fresh map is used for each descriptor, and keying by the annotation type gives each map
    // exactly one entry.
    map.put(annotation.annotationType(), annotation);
    detectorOptionsDescriptor =
        new FieldDescriptor("detectorOptions", androidx.appcompat.graphics.drawable.Shorthands.k(map), null);
    Annotation annotation1 = a_2.c(2);
    HashMap map1 = new HashMap<>();
    map1.put(annotation1.annotationType(), annotation1);
    errorCodeDescriptor =
        new FieldDescriptor("errorCode", androidx.appcompat.graphics.drawable.Shorthands.k(map1), null);
    Annotation annotation2 = a_2.c(3);
    HashMap map2 = new HashMap<>();
    map2.put(annotation2.annotationType(), annotation2);
    totalInitializationMsDescriptor =
        new FieldDescriptor("totalInitializationMs", androidx.appcompat.graphics.drawable.Shorthands.k(map2), null);
    // The two timing fields take consecutive tags: totalInitializationMs has 3 and
    // loggingInitializationMs has 4.
    Annotation annotation3 = a_2.c(4);
    HashMap map3 = new HashMap<>();
    map3.put(annotation3.annotationType(), annotation3);
    loggingInitializationMsDescriptor =
        new FieldDescriptor("loggingInitializationMs", androidx.appcompat.graphics.drawable.Shorthands.k(map3), null);
    Annotation annotation4 = a_2.c(5);
    HashMap map4 = new HashMap<>();
    map4.put(annotation4.annotationType(), annotation4);
    otherErrorsDescriptor =
        new FieldDescriptor("otherErrors", androidx.appcompat.graphics.drawable.Shorthands.k(map4), null);
  }

  /**
   * The private constructor leaves instance as the only object of this class.
   */
  private InitializationEventEncoder() {}

  @Override
  public final void encode(Object obj, Object obj2) throws IOException {
    // An object that is not an InitializationEvent throws ClassCastException here, and a context
    // that is not a ClickListeners fails on the next line, while null passes both.
    InitializationEvent initializationEvent = (InitializationEvent) obj;
    ClickListeners context = (ClickListeners) obj2;
    // Always fails with a NullPointerException.
    throw null;
  }
}
