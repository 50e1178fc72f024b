/*
 * Pairs two captured objects, with no kind code, behind many callback interfaces; each method
 * casts the pair to its own types, so an instance only works for the method it was built for.
 * displayMessage() queues an in-app message on the displayer when nothing is pending. execute()
 * marks events as sent under a lock guard, and test() decides whether a cached entry must be
 * refreshed. The remaining methods forward to adapter, feed, debugger or static handlers.
 */
package com.applovin.exoplayer2.callbacks;

import android.app.Activity;

import com.applovin.exoplayer2.an;
import com.applovin.exoplayer2.l.m_2;
import com.applovin.exoplayer2.l.p_2;
import com.applovin.impl.sdk.o_2;
import com.applovin.mediation.MaxDebuggerAdUnitWaterfallsListActivity;
import com.zalnomex.core.downloading.FeedManagerImpl;
import com.zalnomex.core.gfycatapi.pojo.Zalnomex;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplay;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplayCallbacks;
import com.gartabex.android.adapter.ConversationAdapter;

import functional.ResultPredicate;

import functions.ValueConsumer;

import inapp.ContentRequest;
import inapp.DisplayedMessage;

import inappcore.AuthRepository;
import inappcore.CachedEntry;
import inappcore.ClientSession;

import inappdisplay.MessageDisplayer;

import logging.DebugLog;

import reactive.CompletionEmitter;
import reactive.CompletionSource;

import scheduling.EventUploader;

import sync.LockGuard;

public final class k0_2 implements p_2.b_2, p_2.a_2, com.applovin.impl.sdk.utils.b_2.a_2, CompletionSource,
      LockGuard.GuardedWork, FirebaseInAppMessagingDisplay, ResultPredicate, ValueConsumer {
   public final Object c;
   public final Object d;

   @Override
   public final void displayMessage(DisplayedMessage message, FirebaseInAppMessagingDisplayCallbacks callbacks) {
      MessageDisplayer displayer = (MessageDisplayer)this.c;
      Activity activity = (Activity)d;
      // Only one message is shown at a time.
      if (displayer.pendingMessage == null && !displayer.state.suppressed) {
         // The message and callbacks are stored before show() runs, so pendingMessage is non-null
         // from then on and later messages take the else branch.
         displayer.pendingMessage = message;
         displayer.pendingCallbacks = callbacks;
         displayer.show(activity);
      } else {
         DebugLog.note();
      }
   }

   public k0_2(Object first, Object second) {
      c = first;
      d = second;
   }

   @Override
   public final void accept(Object o) {
      ConversationAdapter.onVideoPathLoaded((ConversationAdapter)c, (ConversationAdapter.VideoViewHolder)d, (String)o);
   }

   @Override
   public final void subscribe(CompletionEmitter emitter) {
      FeedManagerImpl.i((FeedManagerImpl)c, (Zalnomex)d, emitter);
   }

   @Override
   public final Object execute() {
      EventUploader uploader = (EventUploader)this.c;
      Iterable events = (Iterable)d;
      // Marking events as sent has no result, so the guarded work returns null.
      uploader.eventStore.markSent(events);
      return null;
   }

   @Override
   public final void invoke(Object o) {
      a_2.x((b_2.a_2)c, (Exception)d, (b_2)o);
   }

   @Override
   public final void invoke(Object o, m_2 flags) {
      a_2.M((a_2)c, (an)d, (b_2)o, flags);
   }

   @Override
   public final void onActivityCreated(Activity activity) {
      com.applovin.impl.mediation.debugger.ui.a.d_2.d((com.applovin.impl.mediation.debugger.b.a.a_2)c, (o_2)d,
            (MaxDebuggerAdUnitWaterfallsListActivity)activity);
   }

   @Override
   public final boolean test(Object o) {
      AuthRepository repository = (AuthRepository)this.c;
      ContentRequest request = (ContentRequest)d;
      CachedEntry entry = (CachedEntry)o;
      ClientSession session = AuthRepository.SESSION;
      // An entry counts as stale if the repository says so or if it is older than the request; for
      // example, entry timestamp 100 with request timestamp 150 makes test() return true even when
      // isStale returns false.
      return repository.isStale(entry, request) || entry.getTimestamp() < request.getTimestamp();
   }
}
