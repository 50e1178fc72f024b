/*
 * Mutable chained builder for zzlz holding five String, two Integer, three Boolean and one zzs
 * field, all null until set; zzm passes the builder itself to the zzlz constructor. Setter, field
 * and reader names don't line up, so check the mapping before editing.
 */
package com.google.android.gms.internal.mlkit_smart_reply_bundled;

public final class zzlx {
  private String zza;
  private String zzb;
  private Integer zzj;
  private Boolean zzg;
  private Boolean zzi;
  private Boolean zzh;
  private zzs zze;
  private String zzf;
  private String zzc;
  private String zzd;
  private Integer zzk;

  /**
   * Readers map to fields as follows: zzs reads zza, zzt reads zzb, zzq reads zzj, zzn reads zzg,
   * zzo reads zzi, zzp reads zzh, zza reads zze, zzu reads zzf, zzv reads zzc, zzw reads zzd, and
   * zzr reads zzk.
   */
  public static zzs zza(zzlx builder) {
    return builder.zze;
  }

  public static Boolean zzn(zzlx builder) {
    return builder.zzg;
  }

  public static Boolean zzo(zzlx builder) {
    return builder.zzi;
  }

  public static Boolean zzp(zzlx builder) {
    return builder.zzh;
  }

  public static Integer zzq(zzlx builder) {
    return builder.zzj;
  }

  public static Integer zzr(zzlx builder) {
    return builder.zzk;
  }

  public static String zzs(zzlx builder) {
    return builder.zza;
  }

  public static String zzt(zzlx builder) {
    return builder.zzb;
  }

  public static String zzu(zzlx builder) {
    return builder.zzf;
  }

  public static String zzv(zzlx builder) {
    return builder.zzc;
  }

  public static String zzw(zzlx builder) {
    return builder.zzd;
  }

  public final zzlx zzb(String str) {
    this.zza = str;
    return this;
  }

  public final zzlx zzc(String str) {
    this.zzb = str;
    return this;
  }

  // Stores the value with its sign bit cleared.
  public final zzlx zzd(Integer num) {
    // For example, -5 becomes 2147483643 and Integer.MIN_VALUE becomes 0; null throws
    // NullPointerException on unboxing.
    this.zzj = Integer.valueOf(num.intValue() & Integer.MAX_VALUE);
    return this;
  }

  public final zzlx zze(Boolean bool) {
    this.zzg = bool;
    return this;
  }

  public final zzlx zzf(Boolean bool) {
    this.zzi = bool;
    return this;
  }

  public final zzlx zzg(Boolean bool) {
    this.zzh = bool;
    return this;
  }

  public final zzlx zzh(zzs value) {
    this.zze = value;
    return this;
  }

  public final zzlx zzi(String str) {
    this.zzf = str;
    return this;
  }

  public final zzlx zzj(String str) {
    this.zzc = str;
    return this;
  }

  public final zzlx zzk(Integer num) {
    // Unlike zzd, this setter keeps the sign, so negative values are stored as given.
    this.zzk = num;
    return this;
  }

  public final zzlx zzl(String str) {
    this.zzd = str;
    return this;
  }

  public final zzlz zzm() {
    return new zzlz(this, null);
  }

}
