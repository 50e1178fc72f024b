/*
 * Encoder for zzmc values whose static initializer builds three field descriptors named language,
 * durationMs and errorCode; zzir registers the instance zza for zzmc.
 */
package com.google.android.gms.internal.mlkit_smart_reply_bundled;

import androidx.appcompat.view.ClassNames;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoders.FieldDescriptor;
import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;

/**
 * Encoder registered for zzmc. It declares three field descriptors, each tagged with the
 * annotation that ClassNames.c builds from 1, 2 or 3.
 */
final class zzim implements ObjectEncoder {

  /**
   * The only instance, since the constructor is private; zzir reads this field when registering
   * encoders.
   */
  public static final zzim zza = new zzim();
  private static final FieldDescriptor zzb;
  private static final FieldDescriptor zzc;
  private static final FieldDescriptor zzd;

  @Override
  public final void encode(Object obj, Object obj2) throws IOException {
    zzmc languageEvent = (zzmc) obj;
    ObjectEncoderContext context = (ObjectEncoderContext) obj2;
    throw null;
  }

  static {
    Annotation annotation =
        ClassNames.c(1);
    // Each descriptor gets its own one-entry map keyed by the annotation's type, so the tag can be
    // looked up by annotation class; the map passes through Shorthands.k before the descriptor
    // receives it.
    HashMap map = new HashMap();
    map.put(annotation.annotationType(), annotation);
    zzb = new FieldDescriptor("language", androidx.appcompat.graphics.drawable.Shorthands.k(map), null);

    Annotation annotation2 =
        ClassNames.c(2);
    HashMap map2 = new HashMap();
    map2.put(annotation2.annotationType(), annotation2);
    zzc = new FieldDescriptor("durationMs", androidx.appcompat.graphics.drawable.Shorthands.k(map2), null);

    Annotation annotation3 =
        ClassNames.c(3);
    HashMap map3 = new HashMap();
    map3.put(annotation3.annotationType(), annotation3);
    zzd = new FieldDescriptor("errorCode", androidx.appcompat.graphics.drawable.Shorthands.k(map3), null);
  }

  private zzim() {}
}
