package com.applovin.exoplayer2.callbacks;

import app.ads4.ConsentFlow;

import com.applovin.sdk.AppLovinSdk;
import com.fyber.Fyber;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ironsource.mediationsdk.IronSource;
import com.gartabex.data.User;
import com.gartabex.util.LogHelper;

import java.util.HashMap;
import java.util.Objects;

/**
 * The user-id sync the consent flow runs: the signed-in user's id goes to the crash reporter and
 * the ad SDKs.
 */
public final class g0_2 {
   // Selects which lambda body accept() runs.
   public final int c;
   public final Object d;
   public final Object e;

   public final void accept(Object o) {
      ConsentFlow flow = (ConsentFlow)d;
      User current = (User)this.e;
      User user = (User)o;
      Objects.requireNonNull(flow);
      FirebaseCrashlytics reporter = FirebaseCrashlytics.getInstance();
      reporter.setUserId(current.getUserId());
      AppLovinSdk.getInstance(flow.context).setUserIdentifier(current.getUserId());
      IronSource.setUserId(current.getUserId());
      // Earlier server parameters are cleared before the map holding only the uid is set.
      IronSource.clearRewardedVideoServerParameters();
      HashMap<String, String> map = new HashMap<>();
      map.put("uid", current.getUserId());
      IronSource.setRewardedVideoServerParameters(map);
      Fyber.Settings settings = flow.fyberSettings;
      // The settings may be absent. An exception from setting the id there is logged and
      // swallowed, so the ids already given to the other SDKs stay in place.
      if (settings != null) {
         try {
            settings.a(current.getUserId());
         } catch (Exception ex) {
            ex.toString();
            LogHelper.debug();
         }
      }
   }

   public g0_2(Object first, Object second, int kind) {
      c = kind;
      d = first;
      e = second;
   }
}
