/*
 * Immutable pairing of a suggested reply text with its model score, constructed by native
 * prediction code.
 */
package com.google.mlkit.nl.smartreply.api;

import com.google.android.apps.common.proguard.UsedByNative;

/** A suggested reply with its score. */
@UsedByNative("predictor_jni.cc")
public class SmartReplyNative {
  public final String text;
  public final float score;

  @UsedByNative("predictor_jni.cc")
  public SmartReplyNative(String text, float score) {
    this.text = text;
    this.score = score;
  }

  public final String getText() {
    return text;
  }

  public final float getScore() {
    return score;
  }

  /**
   * Prints only the text in braces, e.g. "{Sure}"; the score is left out.
   */
  @Override
  public String toString() {
    return String.format("{%s}", text);
  }
}
