/*
 * Holds one message of a conversation (its text, timestamp and sender id) for native prediction
 * code, which reads it through the annotated getters. Fields are final, and the nested Builder
 * lets callers set only the values they need.
 */
package com.google.mlkit.nl.smartreply.api;

import com.google.android.apps.common.proguard.UsedByNative;

/**
 * A value class containing information about a message in a reply-to context.
 */
@UsedByNative("predictor_jni.cc")
public class ReplyContextElementNative {

  public final String text;
  public final long timestamp;
  public final int userId;

  public ReplyContextElementNative(String text, long timestamp, int userId) {
    this.text = text;
    this.timestamp = timestamp;
    this.userId = userId;
  }

  /** Gets text. */
  @UsedByNative("predictor_jni.cc")
  public String getText() {
    return text;
  }

  /** Gets user id. */
  @UsedByNative("predictor_jni.cc")
  public int getUserId() {
    return userId;
  }

  /*
   * Builder for {@link ReplyContextElementNative}
   */
  public static final class Builder {
    /**
     * Unset fields keep these defaults: timestamp 0, user id 1 and text null, so build() on a
     * fresh Builder yields an element whose text is null.
     */
    public String text;
    public long timestamp = 0;
    public int userId = 1;

    public final Builder setUserId(int userId) {
      this.userId = userId;
      return this;
    }

    public final Builder setTimestamp(long timestamp) {
      this.timestamp = timestamp;
      return this;
    }

    public final Builder setText(String text) {
      this.text = text;
      return this;
    }

    public final ReplyContextElementNative build() {
      return new ReplyContextElementNative(text, timestamp, userId);
    }
  }
}
