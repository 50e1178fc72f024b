/*
 * Defines a singleton ValueEncoder for zzmb objects with two FieldInfo descriptors, language and
 * inferenceCommonLogEvent. Each is built from the annotation ClassNames.c returns, a single-entry
 * map keyed by that annotation's type, and Shorthands.k, with null as the third FieldInfo
 * argument. The encode method casts its arguments and then throws.
 */
package com.google.android.gms.internal.mlkit_smart_reply_bundled;

import androidx.appcompat.view.ClassNames;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoding.EncodingContext;
import encoding.FieldInfo;
import encoding.ValueEncoder;

final class zzil implements ValueEncoder {
  public static final zzil zza = new zzil();
  private static final FieldInfo zzb;
  private static final FieldInfo zzc;

  static {
    Annotation languageAnnotation = ClassNames.c(1);
    // A separate map for each field keeps every descriptor's annotation map to a single entry.
    HashMap languageProperties = new HashMap<>();
    languageProperties.put(languageAnnotation.annotationType(), languageAnnotation);
    zzb =
        new FieldInfo(
            "language", androidx.appcompat.graphics.drawable.Shorthands.k(languageProperties), null);
    // inferenceCommonLogEvent passes 2 to ClassNames.c, after language at 1.
    Annotation commonEventAnnotation = ClassNames.c(2);
    HashMap commonEventProperties = new HashMap<>();
    commonEventProperties.put(commonEventAnnotation.annotationType(), commonEventAnnotation);
    zzc =
        new FieldInfo(
            "inferenceCommonLogEvent",
            androidx.appcompat.graphics.drawable.Shorthands.k(commonEventProperties),
            null);
  }

  private zzil() {}

  @Override
  public final void encode(Object object, Object output) throws IOException {
    // Non-null arguments of the wrong types fail here with ClassCastException before the throw.
    zzmb inferenceEvent = (zzmb) object;
    EncodingContext context = (EncodingContext) output;
    // Encoding is unsupported: throwing null raises a NullPointerException.
    throw null;
  }
}
