/*
 * Encodes zzlw values through a singleton ValueEncoder. The static initializer builds five
 * FieldInfo descriptors: durationMs, handledErrors, partiallyHandledErrors, unhandledErrors and
 * httpResponseCode. The encode method then writes one value per descriptor into the
 * EncodingContext. The getters are not called in name order: zze feeds durationMs first, and zza
 * through zzd feed the other four in turn.
 */
package com.google.android.gms.internal.mlkit_smart_reply_bundled;

import androidx.appcompat.view.ClassNames;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoding.EncodingContext;
import encoding.FieldInfo;
import encoding.ValueEncoder;

final class zzii implements ValueEncoder {
  /**
   * This is the single shared instance, and because the descriptors are static, every caller uses
   * the same five.
   */
  public static final zzii zza = new zzii();
  private static final FieldInfo zzb;
  private static final FieldInfo zzc;
  private static final FieldInfo zzd;
  private static final FieldInfo zze;
  private static final FieldInfo zzf;

  static {
    // The numbers passed to ClassNames.c, 1 to 5, match the order of the add calls in encode.
    Annotation durationAnnotation = ClassNames.c(1);
    HashMap durationProperties = new HashMap<>();
    durationProperties.put(durationAnnotation.annotationType(), durationAnnotation);
    zzb =
        new FieldInfo(
            "durationMs", androidx.appcompat.graphics.drawable.Shorthands.k(durationProperties), null);
    Annotation handledAnnotation = ClassNames.c(2);
    HashMap handledProperties = new HashMap<>();
    handledProperties.put(handledAnnotation.annotationType(), handledAnnotation);
    zzc =
        new FieldInfo(
            "handledErrors", androidx.appcompat.graphics.drawable.Shorthands.k(handledProperties), null);
    Annotation partiallyHandledAnnotation = ClassNames.c(3);
    HashMap partiallyHandledProperties = new HashMap<>();
    partiallyHandledProperties.put(
        partiallyHandledAnnotation.annotationType(), partiallyHandledAnnotation);
    zzd =
        new FieldInfo(
            "partiallyHandledErrors",
            androidx.appcompat.graphics.drawable.Shorthands.k(partiallyHandledProperties),
            null);
    Annotation unhandledAnnotation = ClassNames.c(4);
    HashMap unhandledProperties = new HashMap<>();
    unhandledProperties.put(unhandledAnnotation.annotationType(), unhandledAnnotation);
    zze =
        new FieldInfo(
            "unhandledErrors",
            androidx.appcompat.graphics.drawable.Shorthands.k(unhandledProperties),
            null);
    Annotation responseCodeAnnotation = ClassNames.c(5);
    HashMap responseCodeProperties = new HashMap<>();
    responseCodeProperties.put(responseCodeAnnotation.annotationType(), responseCodeAnnotation);
    zzf =
        new FieldInfo(
            "httpResponseCode",
            androidx.appcompat.graphics.drawable.Shorthands.k(responseCodeProperties),
            null);
  }

  private zzii() {}

  @Override
  public final void encode(Object object, Object output) throws IOException {
    // A wrong argument type raises ClassCastException before any add call, so nothing is written
    // to the context.
    zzlw stats = (zzlw) object;
    EncodingContext context = (EncodingContext) output;
    // Each add pairs a descriptor with one getter result, and the order of these calls fixes the
    // order the fields reach the context; for example, zzb, named durationMs, takes stats.zze().
    context.add(zzb, stats.zze());
    context.add(zzc, stats.zza());
    context.add(zzd, stats.zzb());
    context.add(zze, stats.zzc());
    // If an earlier add throws IOException, the later fields, down to httpResponseCode here, are
    // not added.
    context.add(zzf, stats.zzd());
  }
}
