/*
 * Contract for Kotlin delegated property access: get and set V on owner T.
 */
package app.property;

import kotlin.reflect.KProperty;

public interface PropertyDelegate<T, V> {
  V getValue(T thisRef, KProperty<?> property);

  void setValue(T thisRef, KProperty<?> property, V value);
}
