package com.google.android.gms.internal.mlkit_smart_reply_bundled;

import java.util.Arrays;
import java.util.Objects;

/**
 * Growable array builder. When zzc is set, the next add clones zza before writing into it.
 */
class zzm extends zzn {
  /**
   * Starts with room for 4 elements.
   */
  public Object[] zza = new Object[4];
  public boolean zzc;
  public int zzb = 0;

  public zzm(int i) {
  }

  // Grows the backing array to at least the given size, or copies it if it is shared.
  private final void zzc(int i) {
    Object[] objArr = this.zza;
    int length = objArr.length;
    if (length < i) {
      // zzn.zzb picks the new length from the old length and the required size. The fresh copy is
      // not shared, so the flag is cleared.
      this.zza = Arrays.copyOf(objArr, zzn.zzb(length, i));
      this.zzc = false;
      return;
    }
    if (this.zzc) {
      this.zza = (Object[]) objArr.clone();
      this.zzc = false;
    }
  }

  public final zzm zza(Object obj) {
    // Nulls are rejected before any growth or count change.
    Objects.requireNonNull(obj);
    zzc(this.zzb + 1);
    Object[] objArr = this.zza;
    int i = this.zzb;
    this.zzb = i + 1;
    objArr[i] = obj;
    return this;
  }
}
