/*
 * Carries the outcome of one prediction, a status code plus an array of suggestions, built either
 * by native code or by the no-argument constructor.
 */
package com.google.mlkit.nl.smartreply.api;

import com.google.android.apps.common.proguard.UsedByNative;

/** Result of a smart reply prediction: a status and the suggested replies. */
@UsedByNative("predictor_jni.cc")
public final class SmartReplyResultNative {
  public final int status;
  public final SmartReplyNative[] suggestions;

  public final int getStatus() {
    return this.status;
  }

  public final SmartReplyNative[] getSuggestions() {
    return this.suggestions;
  }

  @UsedByNative("predictor_jni.cc")
  public SmartReplyResultNative(int status, SmartReplyNative[] suggestions) {
    this.status = status;
    this.suggestions = suggestions;
  }

  /**
   * Defaults to status 3 with an empty, non-null suggestions array.
   */
  public SmartReplyResultNative() {
    this(3, new SmartReplyNative[0]);
  }
}
