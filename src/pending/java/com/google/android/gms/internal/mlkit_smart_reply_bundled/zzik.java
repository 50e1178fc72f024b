/*
 * Defines a singleton ValueEncoder for zzma objects with two FieldInfo descriptors, language and
 * errorCode. Both are built once at class initialization from ClassNames.c and Shorthands.k. The
 * encode method casts its arguments to zzma and EncodingContext, then throws.
 */
package com.google.android.gms.internal.mlkit_smart_reply_bundled;

import androidx.appcompat.view.ClassNames;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoding.EncodingContext;
import encoding.FieldInfo;
import encoding.ValueEncoder;

final class zzik implements ValueEncoder {
  /**
   * This is the only instance, and the private constructor makes every caller share it.
   */
  public static final zzik zza = new zzik();
  private static final FieldInfo zzb;
  private static final FieldInfo zzc;

  static {
    // Each field builds its own single-entry map keyed by annotation type; language passes 1 and
    // errorCode 2 to ClassNames.c.
    Annotation languageAnnotation = ClassNames.c(1);
    HashMap languageProperties = new HashMap<>();
    languageProperties.put(languageAnnotation.annotationType(), languageAnnotation);
    zzb =
        new FieldInfo(
            "language", androidx.appcompat.graphics.drawable.Shorthands.k(languageProperties), null);
    Annotation errorCodeAnnotation = ClassNames.c(2);
    HashMap errorCodeProperties = new HashMap<>();
    errorCodeProperties.put(errorCodeAnnotation.annotationType(), errorCodeAnnotation);
    zzc =
        new FieldInfo(
            "errorCode", androidx.appcompat.graphics.drawable.Shorthands.k(errorCodeProperties), null);
  }

  private zzik() {}

  @Override
  public final void encode(Object object, Object output) throws IOException {
    // A non-null argument of another type raises ClassCastException here, ahead of the throw
    // below.
    zzma languageError = (zzma) object;
    EncodingContext context = (EncodingContext) output;
    // Encoding is unsupported: throwing null raises a NullPointerException.
    throw null;
  }
}
