/*
 * Runs one of several fixed actions on each value an RxJava stream hands it, with the action
 * picked by the kind given at construction. The four shared instances use kinds 0 to 3. accept
 * casts its argument to whatever type that kind expects, so pairing an instance with the wrong
 * stream throws ClassCastException.
 */
package com.zalnomex.core;

import android.content.Context;

import com.zalnomex.common.Function;
import com.zalnomex.picker.category.SingleAdAdapter;

import app.grpc.InAppMessageContainer;

import java.util.Locale;

import startup.check.ServiceStartupHelper;

import logging.AuthLogger;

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
    // Any kind other than 0, 1 or 2 takes the default branch, so CLEAR_CONTEXT's kind 3 is handled
    // there.
    switch (this.kind) {
      case 0:
        Function.ignore((Throwable) obj);
        return;
      case 1:
        SingleAdAdapter.onError((Throwable) obj);
        return;
      case 2:
        InAppMessageContainer response = (InAppMessageContainer) obj;
        String.format(Locale.US, "Successfully fetched %d messages from backend", response.getMessages().size());
        AuthLogger.logDebug();
        return;
      default:
        ServiceStartupHelper.checkPlayServices((Context) obj);
        return;
    }
  }
}
