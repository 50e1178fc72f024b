/*
 * Forwards callbacks to the targets in d and e, using c to pick the branch in accept and apply
 * while the other methods ignore it. Type 3 in accept runs a one-time session start. apply either
 * calls one of two static helpers or builds an updated message and passes it on. then records the
 * outcome of a remote-config fetch in stored metadata.
 */
package com.applovin.exoplayer2.a;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import cd.o_2;

import com.applovin.exoplayer2.ac_2;
import com.applovin.exoplayer2.l.p_2;
import com.zalnomex.common.RxContentObserver;
import com.zalnomex.core.authentication.UserAccountManager;
import com.zalnomex.core.authentication.UserAccountManagerAsyncWrapper;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigFetchThrottledException;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;
import com.google.protobuf.GeneratedMessageLite;
import com.gartabex.android.BaseGartabexApplication;
import com.gartabex.android.adapter.ConversationAdapter;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;

import java.util.Date;

final public class c0_2 implements p_2.a_2, o6.a_2.a_3, Continuation, n.a_2, o_2 {
  // selects which branch accept(Object) and apply(Object) take
  final public int c;
  final public Object d;
  final public Object e;

  public c0_2(Object target, Object argument, int type) {
    this.c = type;
    this.d = target;
    this.e = argument;
  }

  @Override
  public void accept(Object object) {
    // Only type 3 takes the session branch; every other value, including 0 and 1 used by apply,
    // goes to setFooterText.
    switch (this.c) {
      case 3: {
        BaseGartabexApplication application = (BaseGartabexApplication) d;
        Activity activity = (Activity) e;
        z9.r_2 session = (z9.r_2) object;
        ya.a_2 core = application.c;
        com.gartabex.util.c_2.b();
        // The activity is stored on every call, but the start steps below run only on the first
        // call for a given session, because session.a is set before they run; a second call just
        // updates session.c.
        session.c = activity;
        if (!session.a) {
          session.a = true;
          core.A.P0();
          ((NPAnalyticsWrapperImpl) ya.a_2.H.d).o0();
        }
        break;
      }
      default:
        ConversationAdapter.setFooterText((ConversationAdapter) d,
            (ConversationAdapter.ImageViewHolder) e, (String) object);
        break;
    }
  }

  @Override
  public Object apply(Object object) {
    // A type 3 instance lands in the default branch here.
    switch (this.c) {
      case 0:
        return RxContentObserver.a((Context) d, (Uri) e, (Handler) object);
      case 1:
        return UserAccountManagerAsyncWrapper.d((String) d, (String) e, (UserAccountManager) object);
      default: {
        j6.w_2 client = (j6.w_2) d;
        j7.a_2 entry = (j7.a_2) e;
        j7.b_2 current = (j7.b_2) object;
        // A builder derived from current receives entry, and the built message is both handed to
        // client.a.b and wrapped with client in a j6.u_2 for the chained call.
        GeneratedMessageLite.a_2 builder = j7.b_2.C(current);
        builder.h();
        j7.b_2.y((j7.b_2) builder.d, entry);
        j7.b_2 updated = (j7.b_2) builder.f();
        return client.a.b(updated).d(new j6.u_2(client, updated));
      }
    }
  }

  @Override
  public void b(o6.b_2 provider) {
    o6.a_2.a_3 resultSink1 = (o6.a_2.a_3) d;
    o6.a_2.a_3 resultSink2 = (o6.a_2.a_3) e;
    int i = d5.r_2.c;
    // The same provider goes to d first and then to e; if d throws, e is never called.
    resultSink1.b(provider);
    resultSink2.b(provider);
  }

  @Override
  public Object then(Task task) {
    ConfigFetchHandler fetchHandler = (ConfigFetchHandler) d;
    Date fetchTime = (Date) e;
    // Success writes status -1 with the fetch time in milliseconds; a throttled failure writes 2,
    // any other exception 1, and a failure with no exception writes nothing. Each write happens
    // under metadata.b through an editor apply.
    if (task.isSuccessful()) {
      com.google.firebase.remoteconfig.internal.c_2 metadata = fetchHandler.h;
      synchronized (metadata.b) {
        metadata.a.edit().putInt("last_fetch_status", -1).putLong("last_fetch_time_in_millis", fetchTime.getTime()).apply();
      }
    } else {
      Exception exception = task.getException();
      if (exception != null) {
        if (exception instanceof FirebaseRemoteConfigFetchThrottledException) {
          com.google.firebase.remoteconfig.internal.c_2 metadata = fetchHandler.h;
          synchronized (metadata.b) {
            metadata.a.edit().putInt("last_fetch_status", 2).apply();
          }
        } else {
          com.google.firebase.remoteconfig.internal.c_2 metadata = fetchHandler.h;
          synchronized (metadata.b) {
            metadata.a.edit().putInt("last_fetch_status", 1).apply();
          }
        }
      }
    }
    // Returns the incoming task, so later steps see the fetch outcome unchanged.
    return task;
  }

  @Override
  public void invoke(Object object) {
    a_2.V((b_2.a_2) d, (ac_2) e, (b_2) object);
  }
}
