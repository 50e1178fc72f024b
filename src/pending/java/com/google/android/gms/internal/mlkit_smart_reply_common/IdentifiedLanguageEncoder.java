/*
 * Provides one shared encoder for IdentifiedLanguageResult values, with a single static
 * FieldDescriptor named identifiedLanguage, tagged 1 and built when the class loads.
 */
package com.google.android.gms.internal.mlkit_smart_reply_common;

import androidx.ads.identifier.a_2;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoders.FieldDescriptor;
import encoders.ActionBarBackClickListener;
import encoders.ClickListeners;

final class IdentifiedLanguageEncoder implements ActionBarBackClickListener {
  /**
   * This instance is created before the static block assigns identifiedLanguageDescriptor; the
   * constructor does not read it.
   */
  public static final IdentifiedLanguageEncoder instance = new IdentifiedLanguageEncoder();
  private static final FieldDescriptor identifiedLanguageDescriptor;

  // The descriptor carries an annotation built from its field tag.
  static {
    Annotation annotation = a_2.c(1);
    HashMap map = new HashMap<>();
    // The map has one entry, keyed by the annotation's own type.
    map.put(annotation.annotationType(), annotation);
    identifiedLanguageDescriptor =
        new FieldDescriptor("identifiedLanguage", androidx.appcompat.graphics.drawable.Shorthands.k(map), null);
  }

  /**
   * The constructor is private, so instance is the only object of this class.
   */
  private IdentifiedLanguageEncoder() {}

  @Override
  public final void encode(Object obj, Object obj2) throws IOException {
    // A wrongly typed object raises ClassCastException here, while null passes.
    IdentifiedLanguageResult identifiedLanguageResult = (IdentifiedLanguageResult) obj;
    ClickListeners context = (ClickListeners) obj2;
    // Always fails with a NullPointerException.
    throw null;
  }
}
