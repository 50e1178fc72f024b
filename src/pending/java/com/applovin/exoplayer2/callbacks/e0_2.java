/*
 * Captures two objects and a kind code for several callback interfaces, and each method casts the
 * pair to the types it needs. apply() checks, inside a database transform, whether the event store
 * holds any event for a context. execute() records dropped-event counts per key, and invoke()
 * forwards to one of two static calls chosen by the code (0 or any other). onComplete() hands the
 * captured intent back to the messaging service once a task finishes.
 */
package com.applovin.exoplayer2.callbacks;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.applovin.exoplayer2.an;
import com.applovin.exoplayer2.c.e_2;
import com.applovin.exoplayer2.l.p_2;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.EnhancedIntentService;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

import scheduling.EventUploader;

import storage.EventStore;

import sync.LockGuard;

import transport.EventContext;

import transportcore.PayloadEncoding;

public final class e0_2 implements p_2.a_2, LockGuard.GuardedWork, EventStore.Transform, OnCompleteListener {
   // Selects which lambda body invoke() runs.
   public final int c;
   public final Object d;
   public final Object e;

   @Override
   public final Object apply(Object o) {
      EventStore store = (EventStore)this.d;
      EventContext context = (EventContext)this.e;
      SQLiteDatabase database = (SQLiteDatabase)o;
      PayloadEncoding encoding = EventStore.DEFAULT_ENCODING;
      Long contextId = store.findContextId(database, context);
      // A context with no stored ID can have no events, so FALSE is returned without a query;
      // otherwise the LIMIT 1 query stops at the first matching row, and the cursor goes through
      // EventStore.withCursor with h0_2.w, whose result is cast to Boolean.
      return contextId == null ? Boolean.FALSE
            : (Boolean)EventStore.withCursor(store.getDatabase()
            .rawQuery("SELECT 1 FROM events WHERE context_id = ? LIMIT 1", new String[]{contextId.toString()}),
            com.applovin.exoplayer2.h0_2.w);
   }

   @Override
   public final Object execute() {
      EventUploader uploader = (EventUploader)this.d;
      Map droppedCounts = (Map)this.e;
      Objects.requireNonNull(uploader);
      // Each entry becomes one recordDropped call with its Integer count and String key, all under
      // the same reason; an empty map records nothing, and a value that is not an Integer throws
      // ClassCastException.
      for (Map.Entry entry : (Set<Map.Entry>)droppedCounts.entrySet()) {
         uploader.metricsStore.recordDropped(((Integer)entry.getValue()).intValue(), LogEventDropped.Reason.INVALID_PAYLOD,
               (String)entry.getKey());
      }
      // The guarded work has no result, so null is returned once every entry is recorded.
      return null;
   }

   public e0_2(Object first, Object second, int kind) {
      c = kind;
      d = first;
      e = second;
   }

   @Override
   public final void invoke(Object o) {
      switch(c) {
      case 0:
         a_2.R((b_2.a_2)d, (e_2)e, (b_2)o);
         return;
      default:
         a_2.u((b_2.a_2)d, (an.a_2)e, (b_2)o);
         return;
      }
   }

   @Override
   public final void onComplete(Task task) {
      EnhancedIntentService service = (EnhancedIntentService)this.d;
      Intent intent = (Intent)this.e;
      int marker = EnhancedIntentService.h;
      // The task's outcome is not inspected, so the captured intent goes to the service whether
      // the task succeeded or failed.
      service.a(intent);
   }
}
