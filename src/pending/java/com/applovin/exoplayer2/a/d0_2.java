/*
 * Forwards calls to the targets in d and e, with c choosing the branch in apply and also passed on
 * as a plain number by execute and invoke.
 */
package com.applovin.exoplayer2.a;

import android.content.Context;

import cd.o_2;

import com.applovin.exoplayer2.ab_2;
import com.applovin.exoplayer2.l.p_2;
import com.zalnomex.core.FeedIdentifier;
import com.zalnomex.core.FeedManagerAsyncWrapper;
import com.zalnomex.core.authentication.UserAccountManagerImpl;
import com.zalnomex.core.contentmanagement.UserOwnedContentManager;
import com.zalnomex.core.contentmanagement.UserOwnedContentManagerAsyncWrapper;
import com.zalnomex.core.downloading.FeedManager;
import com.zalnomex.core.gfycatapi.pojo.Zalnomex;

import java.util.List;

import o2.q_2;

import retrofit2.Response;

import t2.d_2;

public final class d0_2 implements p_2.a_2, v2.a_2.a_3, o_2 {
  public final Object d;
  public final Object e;
  // selects which branch apply(Object) takes; also passed on as a number
  public final int c;

  public d0_2(Object target, Object argument, int type) {
    this.d = target;
    this.e = argument;
    this.c = type;
  }

  @Override
  public final Object execute() {
    d_2 worker = (d_2) d;
    q_2 context = (q_2) e;
    // Passes one more than c, so an instance built with 2 hands 3 to worker.d.b; always returns
    // null.
    int attempt = c;
    worker.d.b(context, attempt + 1);
    return null;
  }

  @Override
  public final void invoke(Object object) {
    // c goes through here as an int argument, not as a branch choice.
    a_2.e0((b_2.a_2) d, (ab_2) e, c, (b_2) object);
  }


  @Override
  public final Object apply(Object object) {
    // Values 0 and 1 pick the feed and account helpers; any other value, including negatives,
    // picks the owned-content helper.
    switch (this.c) {
      case 0:
        return FeedManagerAsyncWrapper.f((Context) d, (FeedIdentifier) e, (FeedManager) object);
      case 1:
        return UserAccountManagerImpl.k((UserAccountManagerImpl) d, (String) e, (Response) object);
      default:
        return UserOwnedContentManagerAsyncWrapper.d((Zalnomex) d, (List) e, (UserOwnedContentManager) object);
    }
  }
}
