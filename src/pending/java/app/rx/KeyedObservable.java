package app.rx;

import yc.g_2;

/** A stream that is identified by a key. */
public abstract class KeyedObservable<K, T> extends g_2<T> {
  /**
   * Set once at construction and never changed.
   */
  public final K key;

  public KeyedObservable(K key) {
    this.key = key;
  }
}
