/*
 * Checks one key/value pair and throws NullPointerException naming the entry; the key is checked
 * first, so a pair with both null reports a null key.
 */
package com.google.android.gms.internal.mlkit_smart_reply_bundled;

final class zzk {
  public static void zza(Object obj, Object obj2) {
    if (obj == null) {
      throw new NullPointerException(
          "null key in entry: null=".concat(String.valueOf(obj2)));
    }
    if (obj2 != null) {
      return;
    }
    StringBuilder sb = new StringBuilder("null value in entry: ");
    sb.append(obj);
    sb.append("=null");
    throw new NullPointerException(sb.toString());
  }
}
