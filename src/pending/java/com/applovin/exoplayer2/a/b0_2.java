/*
 * Forwards callbacks to targets held in d, e and f. accept takes a User, builds an offer-wall
 * session into session.b and registers the user's id with several ad and crash-reporting
 * libraries. invoke passes the three targets and its argument to one of two static methods chosen
 * by c.
 */
package com.applovin.exoplayer2.a;

import android.app.Activity;

import com.applovin.exoplayer2.h.j_2;
import com.applovin.exoplayer2.h.m_2;
import com.applovin.exoplayer2.l.p_2;
import com.applovin.sdk.AppLovinSdk;
import com.fyber.Fyber;
import com.lorlavel.textplus.R;
import com.google.android.play.core.assetpacks.q2_2;
import com.ironsource.mediationsdk.IronSource;
import com.gartabex.data.User;
import com.gartabex.network.UrlHelper;

import e5.e_2;

import java.util.HashMap;
import java.util.Objects;

import app.ads4.f_2;
import app.ads4.q_2;

public final class b0_2 implements p_2.a_2, n.a_2 {
  // selects which target method invoke(Object) forwards to
  public final int c;
  public final Object d;
  public final Object e;
  public final Object f;

  public b0_2(Object target, Object settings, Object activity, int type) {
    this.c = type;
    this.d = target;
    this.e = settings;
    this.f = activity;
  }

  @Override
  public final void accept(Object object) {
    z9.r_2 session = (z9.r_2) this.d;
    xa.b_2 services = (xa.b_2) this.e;
    Activity activity = (Activity) this.f;
    User user = (User) object;
    UrlHelper.Environments environment = services.b().i0();
    HashMap parameters = new HashMap();
    String env = f_2.a;
    // Maps the environment to an env value: SANDBOX gives f_2.c, STAGE gives f_2.b, and any other
    // value keeps f_2.a.
    switch (environment) {
      case SANDBOX: {
        env = f_2.c;
        break;
      }
      case STAGE: {
        env = f_2.b;
        break;
      }
      default:
        break;
    }
    parameters.put("env", env);
    Fyber fyber = Fyber.c(activity.getString(R.string.fyber_offerwall_appId), activity);
    fyber.e(user.getUserId());
    fyber.d(activity.getString(R.string.fyber_offerwall_secret));
    // The env parameter is merged into the settings only while fyber.c reads false and q2_2.d
    // accepts the map; the settings map is created on first use.
    if (!fyber.c.get()) {
      Fyber.Settings settings = fyber.b.a;
      if (q2_2.d(parameters)) {
        if (settings.a == null) {
          settings.a = new HashMap<>();
        }
        settings.a.putAll(parameters);
      }
    }
    session.b = fyber.b();
    AppLovinSdk.getInstance(activity).setUserIdentifier(user.getUserId());
    user.getCountry().equalsIgnoreCase("CA");

    // requireNonNull throws NullPointerException with the given message when no component is
    // returned, so the IronSource setup below does not run in that case.
    e_2 crashlytics = u4.e_2.d().b(e_2.class);
    Objects.requireNonNull(crashlytics, "FirebaseCrashlytics component is not present.");
    crashlytics.a(user.getUserId());

    IronSource.setUserId(user.getUserId());
    // Earlier server parameters are cleared before the new map is set, which holds only the user
    // id under uid.
    IronSource.clearRewardedVideoServerParameters();
    IronSource.setLogListener(new q_2());
    HashMap<String, String> serverParameters = new HashMap<>();
    serverParameters.put("uid", user.getUserId());
    IronSource.setRewardedVideoServerParameters(serverParameters);
  }

  @Override
  public final void invoke(Object object) {
    // Type 0 calls J; every other value, including negatives, calls L with the same argument
    // order.
    switch (this.c) {
      default:
        a_2.L((b_2.a_2) d, (j_2) e, (m_2) f, (b_2) object);
        break;
      case 0:
        a_2.J((b_2.a_2) d, (j_2) e, (m_2) f, (b_2) object);
        break;
    }
  }
}
