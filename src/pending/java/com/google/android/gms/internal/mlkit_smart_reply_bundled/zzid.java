/*
 * Builds a singleton ValueEncoder for zzls objects that describes two named fields, errorSpace and
 * errorCode, each with a FieldInfo made once in the static initializer. The encode method casts
 * its arguments to zzls and EncodingContext before it throws, so a non-null argument of the wrong
 * type fails with ClassCastException first.
 */
package com.google.android.gms.internal.mlkit_smart_reply_bundled;

import androidx.appcompat.view.ClassNames;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoding.EncodingContext;
import encoding.FieldInfo;
import encoding.ValueEncoder;

final class zzid implements ValueEncoder {
  /**
   * This is the shared instance, and the private constructor keeps it the only one.
   */
  public static final zzid zza = new zzid();
  private static final FieldInfo zzb;
  private static final FieldInfo zzc;

  static {
    Annotation errorSpaceAnnotation = ClassNames.c(1);
    // Each field gets a fresh map with one entry, keyed by the annotation's own type, so the two
    // fields never share a map.
    HashMap errorSpaceProperties = new HashMap<>();
    errorSpaceProperties.put(errorSpaceAnnotation.annotationType(), errorSpaceAnnotation);
    zzb =
        new FieldInfo(
            "errorSpace", androidx.appcompat.graphics.drawable.Shorthands.k(errorSpaceProperties), null);
    Annotation errorCodeAnnotation = ClassNames.c(2);
    HashMap errorCodeProperties = new HashMap<>();
    errorCodeProperties.put(errorCodeAnnotation.annotationType(), errorCodeAnnotation);
    zzc =
        new FieldInfo(
            "errorCode", androidx.appcompat.graphics.drawable.Shorthands.k(errorCodeProperties), null);
  }

  private zzid() {}

  @Override
  public final void encode(Object object, Object output) throws IOException {
    zzls errorDetails = (zzls) object;
    EncodingContext context = (EncodingContext) output;
    // Encoding is unsupported: throwing null raises a NullPointerException.
    throw null;
  }
}
