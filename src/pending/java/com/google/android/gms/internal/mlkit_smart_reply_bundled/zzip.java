/*
 * Encoder for zzmp values with two field descriptors, result and ok, created in the static
 * initializer; zzir registers the instance zza for zzmp.
 */
package com.google.android.gms.internal.mlkit_smart_reply_bundled;

import androidx.appcompat.view.ClassNames;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoders.FieldDescriptor;
import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;

final class zzip implements ObjectEncoder {

  /**
   * The one instance in use; the private constructor allows no other.
   */
  public static final zzip zza = new zzip();
  private static final FieldDescriptor zzb;
  private static final FieldDescriptor zzc;

  @Override
  public final void encode(Object obj, Object obj2) throws IOException {
    zzmp resultOk = (zzmp) obj;
    ObjectEncoderContext context = (ObjectEncoderContext) obj2;
    throw null;
  }

  static {
    // Descriptors pair result with ClassNames.c(1) and ok with ClassNames.c(2). Keep each name with its number
    // when editing.
    Annotation annotation =
        ClassNames.c(1);
    // Each descriptor uses its own one-entry map keyed by the annotation type, so result and ok
    // never share a tag; Shorthands.k takes the map before the descriptor does.
    HashMap map = new HashMap();
    map.put(annotation.annotationType(), annotation);
    zzb = new FieldDescriptor("result", androidx.appcompat.graphics.drawable.Shorthands.k(map), null);

    Annotation annotation2 =
        ClassNames.c(2);
    HashMap map2 = new HashMap();
    map2.put(annotation2.annotationType(), annotation2);
    zzc = new FieldDescriptor("ok", androidx.appcompat.graphics.drawable.Shorthands.k(map2), null);
  }

  private zzip() {}
}
