/*
 * Provides a singleton ValueEncoder for zzmm objects with two FieldInfo descriptors, stageId and
 * device. Each is built once in the static initializer from its annotation and a single-entry map
 * keyed by that annotation's type. The encode method casts its arguments and then throws.
 */
package com.google.android.gms.internal.mlkit_smart_reply_bundled;

import androidx.appcompat.view.ClassNames;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoding.EncodingContext;
import encoding.FieldInfo;
import encoding.ValueEncoder;

final class zzih implements ValueEncoder {
  /**
   * This is the sole shared instance, since the constructor is private.
   */
  public static final zzih zza = new zzih();
  private static final FieldInfo zzb;
  private static final FieldInfo zzc;

  static {
    // stageId passes 1 and device passes 2 to ClassNames.c.
    Annotation stageIdAnnotation = ClassNames.c(1);
    HashMap stageIdProperties = new HashMap<>();
    stageIdProperties.put(stageIdAnnotation.annotationType(), stageIdAnnotation);
    zzb =
        new FieldInfo(
            "stageId", androidx.appcompat.graphics.drawable.Shorthands.k(stageIdProperties), null);
    Annotation deviceAnnotation = ClassNames.c(2);
    HashMap deviceProperties = new HashMap<>();
    deviceProperties.put(deviceAnnotation.annotationType(), deviceAnnotation);
    zzc =
        new FieldInfo(
            "device", androidx.appcompat.graphics.drawable.Shorthands.k(deviceProperties), null);
  }

  private zzih() {}

  @Override
  public final void encode(Object object, Object output) throws IOException {
    // A non-null object that is not a zzmm fails here with ClassCastException before it reaches
    // the throw.
    zzmm stageInfo = (zzmm) object;
    EncodingContext context = (EncodingContext) output;
    // Encoding is unsupported: throwing null raises a NullPointerException.
    throw null;
  }
}
