/*
 * Stores two captured objects with no kind code, so each interface method always uses the same
 * pair, cast to the types that method expects. onSuccess() records an impression for an in-app
 * message using the ID the task produced. subscribe() starts a feed-manager job for a string key,
 * onFinished() hands a pending result to the home activity, and invoke() forwards to a static
 * call.
 */
package com.applovin.exoplayer2.callbacks;

import com.applovin.exoplayer2.l.p_2;
import com.zalnomex.core.downloading.FeedManagerImpl;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.inappmessaging.EventType;
import com.gartabex.android.activity.HomeActivity;

import homeservices.ServiceClient;

import inapp.DisplayedMessage;

import inappcore.MetricsReporter;

import pending.PendingResult;
import pending.ResultListener;

import reactive.OneShotEmitter;
import reactive.OneShotSource;

public final class i0_2 implements p_2.a_2, OneShotSource, OnSuccessListener, ResultListener {
   public final Object c;
   public final Object d;

   @Override
   public final void onSuccess(Object o) {
      MetricsReporter reporter = (MetricsReporter)this.c;
      DisplayedMessage message = (DisplayedMessage)this.d;
      String id = (String)o;
      MetricsReporter.Sink sink = reporter.sink;
      // Follows the same path as the click report, but tags the event as an impression: the event
      // is built for the message and ID, serialized, and its bytes are handed to the sink.
      byte[] bytes = reporter.buildEvent(message, id, EventType.IMPRESSION_EVENT_TYPE).toByteArray();
      ((androidx.core.view.inputmethod.a_2)sink).c(bytes);
   }

   public i0_2(Object first, Object second) {
      c = first;
      d = second;
   }

   @Override
   public final void subscribe(OneShotEmitter emitter) {
      FeedManagerImpl.k((FeedManagerImpl)c, (String)d, emitter);
   }

   @Override
   public final void onFinished(PendingResult result) {
      HomeActivity.onPlayTaskComplete((HomeActivity)c, (ServiceClient)d, result);
   }

   @Override
   public final void invoke(Object o) {
      a_2.d0((b_2.a_2)c, (com.applovin.exoplayer2.g.a_2)d, (b_2)o);
   }
}
