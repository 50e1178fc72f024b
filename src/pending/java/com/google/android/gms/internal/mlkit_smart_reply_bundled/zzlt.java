/*
 * Mutable chained builder for zzlw with five optional fields that stay null until set. The static
 * readers expose the private fields when given a builder, and zzi hands the builder itself to the
 * zzlw constructor.
 */
package com.google.android.gms.internal.mlkit_smart_reply_bundled;

public final class zzlt {
  private Long zza;
  private zzs zzb;
  private zzs zzc;
  private zzs zzd;
  private Integer zze;

  public static zzs zza(zzlt builder) {
    return builder.zzb;
  }

  public static zzs zzb(zzlt builder) {
    return builder.zzc;
  }

  public static zzs zzc(zzlt builder) {
    return builder.zzd;
  }

  public static Integer zzj(zzlt builder) {
    return builder.zze;
  }

  public static Long zzk(zzlt builder) {
    return builder.zza;
  }

  // Stores the value with its sign bit cleared.
  public final zzlt zzd(Long l) {
    // For example, -1L becomes Long.MAX_VALUE and Long.MIN_VALUE becomes 0; a null argument throws
    // NullPointerException on unboxing.
    this.zza = Long.valueOf(l.longValue() & Long.MAX_VALUE);
    return this;
  }

  public final zzlt zze(zzs value) {
    this.zzb = value;
    return this;
  }

  public final zzlt zzf(Integer num) {
    
      this.zze = num;
     return this;
  }

  public final zzlt zzg(zzs value) {
    this.zzc = value;
    return this;
  }

  public final zzlt zzh(zzs value) {
    this.zzd = value;
    return this;
  }

  public final zzlw zzi() {
    // Builds a new zzlw on every call.
    return new zzlw(this, null);
  }

}
