/*
 * Abstract two-way list iterator over positions 0 to size minus one. next moves a cursor up and
 * previous moves it down, and subclasses supply only zza(int) to fetch the element at a position.
 */
package com.google.android.gms.internal.mlkit_smart_reply_bundled;

import java.util.NoSuchElementException;

abstract class zzj extends zzaf {
  private final int zza;
  /**
   * The cursor is the index that next returns. For example, with size 3 and cursor 1, next returns
   * zza(1) and sets the cursor to 2, then previous sets it back to 1 and returns zza(1) again.
   */
  private int zzb;

  // Returns the element at the given index.
  public abstract Object zza(int i);

  @Override
  public final boolean hasNext() {
    return this.zzb < this.zza;
  }

  @Override
  public final Object next() {
    if (hasNext()) {
      int i = this.zzb;
      this.zzb = i + 1;
      return zza(i);
    }
    throw new NoSuchElementException();
  }

  @Override
  public final boolean hasPrevious() {
    return this.zzb > 0;
  }

  @Override
  public final Object previous() {
    if (hasPrevious()) {
      int i = this.zzb - 1;
      this.zzb = i;
      return zza(i);
    }
    throw new NoSuchElementException();
  }

  @Override
  public final int nextIndex() {
    return this.zzb;
  }

  @Override
  public final int previousIndex() {
    return this.zzb - 1;
  }

  public zzj(int i, int i2) {
    zzh.zzb(i2, i, "index");
    this.zza = i;
    this.zzb = i2;
  }
}
