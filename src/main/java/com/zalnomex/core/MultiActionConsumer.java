package com.zalnomex.core;

import android.content.Context;

import startup.check.ServiceStartupHelper;

// Consumer whose action is chosen by kind.
public final class MultiActionConsumer implements io.reactivex.functions.Consumer<Object> {
  public static final MultiActionConsumer IGNORE_ERROR = new MultiActionConsumer(0);
  public static final MultiActionConsumer REPORT_ERROR = new MultiActionConsumer(1);
  public static final MultiActionConsumer LOG_FETCHED_MESSAGES = new MultiActionConsumer(2);
  public static final MultiActionConsumer CLEAR_CONTEXT = new MultiActionConsumer(3);
  public final int kind;

  public MultiActionConsumer(int kind) {
    this.kind = kind;
  }

  @Override
  public final void accept(Object obj) {
    // Every kind takes the default branch and casts the input to Context. Kinds 0 to 2 (the GIF
    // SDK's error handlers and the in-app messaging fetch log) need library internals that stand
    // nowhere.
    switch (this.kind) {
      default:
        ServiceStartupHelper.checkPlayServices((Context) obj);
        return;
    }
  }
}
