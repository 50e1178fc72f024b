/*
 * Holds a singleton ValueEncoder for zzmk objects whose static initializer builds six FieldInfo
 * descriptors: pipelineNamespace, name, clientLibraryName, clientLibraryVersion,
 * minClientLibraryVersion and maxClientLibraryVersion. Each descriptor follows the same three
 * steps. It takes the annotation from ClassNames.c and puts it in a new map under its
 * annotationType. It then passes that map through Shorthands.k to FieldInfo, with null as the
 * third argument. The descriptors are static, so they are built once when the class initializes.
 */
package com.google.android.gms.internal.mlkit_smart_reply_bundled;

import androidx.appcompat.view.ClassNames;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

import encoding.EncodingContext;
import encoding.FieldInfo;
import encoding.ValueEncoder;

/**
 * Singleton encoder for zzmk values with six fields, passing 1 to 6 to ClassNames.c in declaration order.
 */
final class zzif implements ValueEncoder {
  /**
   * This is the only instance, created before the static block runs because static initializers
   * execute in textual order, and the private constructor blocks any other.
   */
  public static final zzif zza = new zzif();
  private static final FieldInfo zzb;
  private static final FieldInfo zzc;
  private static final FieldInfo zzd;
  private static final FieldInfo zze;
  private static final FieldInfo zzf;
  private static final FieldInfo zzg;

  static {
    // The arguments to ClassNames.c run 1 to 6 in the order the fields are declared, with no repeat.
    Annotation namespaceAnnotation = ClassNames.c(1);
    // Keying by annotationType leaves each map with exactly one entry, and reusing one map across
    // fields would mix their annotations.
    HashMap namespaceProperties = new HashMap<>();
    namespaceProperties.put(namespaceAnnotation.annotationType(), namespaceAnnotation);
    zzb =
        new FieldInfo(
            "pipelineNamespace",
            androidx.appcompat.graphics.drawable.Shorthands.k(namespaceProperties),
            null);
    Annotation nameAnnotation = ClassNames.c(2);
    HashMap nameProperties = new HashMap<>();
    nameProperties.put(nameAnnotation.annotationType(), nameAnnotation);
    zzc =
        new FieldInfo(
            "name", androidx.appcompat.graphics.drawable.Shorthands.k(nameProperties), null);
    Annotation libraryNameAnnotation = ClassNames.c(3);
    HashMap libraryNameProperties = new HashMap<>();
    libraryNameProperties.put(libraryNameAnnotation.annotationType(), libraryNameAnnotation);
    zzd =
        new FieldInfo(
            "clientLibraryName",
            androidx.appcompat.graphics.drawable.Shorthands.k(libraryNameProperties),
            null);
    Annotation libraryVersionAnnotation = ClassNames.c(4);
    HashMap libraryVersionProperties = new HashMap<>();
    libraryVersionProperties.put(
        libraryVersionAnnotation.annotationType(), libraryVersionAnnotation);
    zze =
        new FieldInfo(
            "clientLibraryVersion",
            androidx.appcompat.graphics.drawable.Shorthands.k(libraryVersionProperties),
            null);
    Annotation minVersionAnnotation = ClassNames.c(5);
    HashMap minVersionProperties = new HashMap<>();
    minVersionProperties.put(minVersionAnnotation.annotationType(), minVersionAnnotation);
    zzf =
        new FieldInfo(
            "minClientLibraryVersion",
            androidx.appcompat.graphics.drawable.Shorthands.k(minVersionProperties),
            null);
    Annotation maxVersionAnnotation = ClassNames.c(6);
    HashMap maxVersionProperties = new HashMap<>();
    maxVersionProperties.put(maxVersionAnnotation.annotationType(), maxVersionAnnotation);
    zzg =
        new FieldInfo(
            "maxClientLibraryVersion",
            androidx.appcompat.graphics.drawable.Shorthands.k(maxVersionProperties),
            null);
  }

  private zzif() {}

  @Override
  public final void encode(Object object, Object output) throws IOException {
    // Both casts run before the throw, so a non-null object that is not a zzmk, or an output that
    // is not an EncodingContext, raises ClassCastException instead.
    zzmk pipelineInfo = (zzmk) object;
    EncodingContext context = (EncodingContext) output;
    // Encoding is unsupported: throwing null raises a NullPointerException.
    throw null;
  }
}
