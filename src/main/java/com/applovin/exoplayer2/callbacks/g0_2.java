/*
 * Bundles two captured objects and a kind code into one callback that several interfaces can
 * invoke. Each interface method casts the captured objects to the types it expects and passes them
 * to a single static call or a short body. accept() branches on the kind code: code 3 goes to the
 * camera activity's preview handler, and every other code treats the pair as a consent flow and
 * the current user, then pushes that user's ID to crash reporting and ad SDKs. The other methods
 * ignore the code, so the captured objects must match the method that will be invoked, or the
 * casts throw ClassCastException.
 */
package com.applovin.exoplayer2.callbacks;

import app.ads4.ConsentFlow;

import android.os.Bundle;

import com.applovin.exoplayer2.l.p_2;
import com.applovin.sdk.AppLovinSdk;
import com.fyber.Fyber;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalnomex.core.storage.DefaultDiskCache;
import com.ironsource.mediationsdk.IronSource;
import com.gartabex.android.camera.CameraActivity;
import com.gartabex.android.camera.CameraPreviewDialogFragment;
import com.gartabex.data.User;
import com.gartabex.util.LogHelper;

import java.util.HashMap;
import java.util.Objects;

import reactive.StreamEmitter;
import reactive.StreamSource;

import scheduling.EventUploader;

import sync.LockGuard;

import transport.EventContext;

public final class g0_2 implements p_2.a_2, StreamSource, LockGuard.GuardedWork, io.reactivex.functions.Consumer<Object> {
   // Selects which lambda body accept() runs.
   public final int c;
   public final Object d;
   public final Object e;

   @Override
   public final void accept(Object o) {
      switch(c) {
      case 3:
         // Code 3 passes the captured activity and bundle, plus the dialog fragment received as
         // the argument, to the activity's static handler.
         CameraActivity.onPreviewDialogReady((CameraActivity)d, (Bundle)this.e, (CameraPreviewDialogFragment)o);
         return;
      default:
         {
            ConsentFlow flow = (ConsentFlow)d;
            User current = (User)this.e;
            User user = (User)o;
            Objects.requireNonNull(flow);
            FirebaseCrashlytics reporter = FirebaseCrashlytics.getInstance();
            // A missing crash-reporting component fails here with a NullPointerException carrying
            // this message, before any SDK receives the user ID.
            Objects.requireNonNull(reporter, "FirebaseCrashlytics component is not present.");
            reporter.setUserId(current.getUserId());
            AppLovinSdk.getInstance(flow.context).setUserIdentifier(current.getUserId());
            IronSource.setUserId(current.getUserId());
            // The parameters are cleared before the one-entry map keyed "uid" is set, so the
            // server parameters are rebuilt around the current user's ID rather than added to
            // earlier ones.
            IronSource.clearRewardedVideoServerParameters();
            HashMap<String, String> map = new HashMap<>();
            map.put("uid", current.getUserId());
            IronSource.setRewardedVideoServerParameters(map);
            Fyber.Settings settings = flow.fyberSettings;
            // Fyber settings may be absent, and then the step is skipped; any exception it throws
            // is swallowed after a debug log, so the IDs already set on the other SDKs stay in
            // place.
            if (settings != null) {
               try {
                  settings.a(current.getUserId());
               } catch (Exception ex) {
                  ex.toString();
                  LogHelper.debug();
               }
            }
            return;
         }
      }
   }

   public g0_2(Object first, Object second, int kind) {
      c = kind;
      d = first;
      e = second;
   }

   @Override
   public final Object execute() {
      // Runs as guarded work and returns the event store's hasPending answer for the captured
      // context.
      EventUploader uploader = (EventUploader)d;
      EventContext context = (EventContext)this.e;
      return uploader.eventStore.hasPending(context);
   }

   @Override
   public final void invoke(Object o) {
      a_2.K((b_2.a_2)d, (Exception)e, (b_2)o);
   }

   @Override
   public final void subscribe(StreamEmitter emitter) {
      DefaultDiskCache.a((DefaultDiskCache)d, (String)e, emitter);
   }
}
