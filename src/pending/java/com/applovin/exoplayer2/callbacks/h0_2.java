/*
 * Holds three captured objects and a kind code. subscribe() passes all three, with the emitter, to
 * the cached-media manager's static handler. invoke() sends them with its argument to one of two
 * static calls: code 0 goes to one and any other code to the other. The casts in each method
 * assume the captured objects were supplied for that particular method, otherwise they throw
 * ClassCastException.
 */
package com.applovin.exoplayer2.callbacks;

import com.applovin.exoplayer2.h.ad_2;
import com.applovin.exoplayer2.j.h_2;
import com.applovin.exoplayer2.l.p_2;
import com.zalnomex.common.ContextDetails;
import com.zalnomex.core.storage.CachedMediaFilesManager;

import reactive.OneShotEmitter;
import reactive.OneShotSource;

public final class h0_2 implements p_2.a_2, OneShotSource {
   // Selects which lambda body invoke() runs.
   public final int c;
   public final Object d;
   public final Object e;
   public final Object f;

   public h0_2(Object first, Object second, Object third, int kind) {
      c = kind;
      d = first;
      e = second;
      f = third;
   }

   @Override
   public final void subscribe(OneShotEmitter emitter) {
      CachedMediaFilesManager.h((CachedMediaFilesManager)d, (String)e, (ContextDetails)f, emitter);
   }

   @Override
   public final void invoke(Object o) {
      switch(c) {
      case 0:
         a_2.N((b_2.a_2)d, (ad_2)e, (h_2)f, (b_2)o);
         return;
      default:
         a_2.l((b_2.a_2)d, (com.applovin.exoplayer2.v_2)e, (com.applovin.exoplayer2.c.h_2)f, (b_2)o);
         return;
      }
   }
}
