/*
 * Immutable holder of five nested values, each read from a zzka builder once at construction; the
 * getters return them unchanged, and any of them may be null.
 */
package com.google.android.gms.internal.mlkit_smart_reply_bundled;

import androidx.annotation.Nullable;

public final class zzkc {

  public zzkc(zzka builder, zzkb unused) {
    
      zza = zzka.zzk(builder);
      zzb = zzka.zzb(builder);
      zzc = zzka.zza(builder);
      zzd = zzka.zzi(builder);
      zze = zzka.zzj(builder);
  }

  private final zzlz zza;
  private final zzjz zzb;
  private final zzjy zzc;
  private final zzlo zzd;
  private final zzlw zze;

  /**
   * The zzal tags don't follow getter order: zza carries 61 and zze carries 1.
   */
  @Nullable
  @zzal(zza = 61)
  public final zzjy zza() {
    return zzc;
  }

  @Nullable
  @zzal(zza = 2)
  public final zzjz zzb() {
    return zzb;
  }

  @Nullable
  @zzal(zza = 19)
  public final zzlo zzc() {
    return zzd;
  }

  @Nullable
  @zzal(zza = 42)
  public final zzlw zzd() {
    return zze;
  }

  @Nullable
  @zzal(zza = 1)
  public final zzlz zze() {
    return zza;
  }

}
