/*
 * Provides one shared encoder for IdentifiedLanguagesResult values, with a single static
 * FieldDescriptor named identifiedLanguages, tagged 1 and built once when the class loads.
 */
package com.google.android.gms.internal.mlkit_smart_reply_common;

import androidx.ads.identifier.a_2;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoders.FieldDescriptor;
import encoders.ActionBarBackClickListener;
import encoders.ClickListeners;

final class IdentifiedLanguagesEncoder implements ActionBarBackClickListener {
  /**
   * Static fields initialize in textual order, so this instance comes before the descriptor is
   * assigned; the constructor does not need the descriptor.
   */
  public static final IdentifiedLanguagesEncoder instance = new IdentifiedLanguagesEncoder();
  private static final FieldDescriptor identifiedLanguagesDescriptor;

  // The descriptor carries an annotation built from its field tag.
  static {
    Annotation annotation = a_2.c(1);
    HashMap map = new HashMap<>();
    // This single-entry map is keyed by the annotation's own type.
    map.put(annotation.annotationType(), annotation);
    identifiedLanguagesDescriptor =
        new FieldDescriptor("identifiedLanguages", androidx.appcompat.graphics.drawable.Shorthands.k(map), null);
  }

  /**
   * Outside code cannot construct this class, so instance is shared.
   */
  private IdentifiedLanguagesEncoder() {}

  @Override
  public final void encode(Object obj, Object obj2) throws IOException {
    // A value of another type makes this cast throw ClassCastException, while null passes.
    IdentifiedLanguagesResult identifiedLanguagesResult = (IdentifiedLanguagesResult) obj;
    ClickListeners context = (ClickListeners) obj2;
    // Always fails with a NullPointerException.
    throw null;
  }
}
