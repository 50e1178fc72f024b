/*
 * Carries two captured objects and a kind code for many callback interfaces; most methods cast the
 * pair and forward it, and only invoke() branches on the code. The main logic is apply(): given an
 * open database, it loads a batch of stored events for a context and tops the batch up from the
 * same context at other priorities. It then reads every event's metadata in one query and rebuilds
 * each event with its metadata attached. The other methods report in-app message clicks, reroute a
 * broadcast to a service for one result code, and hand loaded data to adapter or fragment
 * handlers.
 */
package com.applovin.exoplayer2.callbacks;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import androidx.constraintlayout.core.state.g_2;

import cloudmessaging.BroadcastForwarder;

import com.applovin.exoplayer2.l.p_2;
import com.applovin.exoplayer2.m.o_2;
import com.google.android.datatransport.Priority;
import com.google.android.gms.common.util.PlatformVersion;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.inappmessaging.EventType;
import com.gartabex.android.adapter.ConversationAdapter;
import com.gartabex.android.fragment.SocialAuthenticationFragment;
import com.gartabex.data.Persona;

import functions.ValueConsumer;

import inapp.DisplayedMessage;

import inappcore.MetricsReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import scheduling.EventUploader;

import storage.EventStore;
import storage.StoredEvent;
import storage.StoredEventValue;

import sync.LockGuard;

import transport.EventContext;
import transport.LoggedEvent;

public final class f0_2 implements p_2.a_2, LockGuard.GuardedWork, EventStore.Transform, OnSuccessListener, Continuation,
      ValueConsumer, OnCompleteListener {
   // Selects which lambda body invoke() runs.
   public final int c;
   public final Object d;
   public final Object e;

   @Override
   public final Object apply(Object o) {
      EventStore store = (EventStore)d;
      EventContext context = (EventContext)e;
      SQLiteDatabase database = (SQLiteDatabase)o;
      // Starts with up to one full batch at the context's own priority; the list is cast to
      // ArrayList further down, so a different List type would throw ClassCastException.
      List<StoredEvent> events = store.loadEvents(database, context, store.config.getLoadBatchSize());
      Priority[] priorities = Priority.values();
      int i = 0;
      // Fill the rest of the batch with events of the same context at the other priorities.
      for (Priority priority : priorities) {
         if (priority != context.getPriority()) {
            int batchSize = store.config.getLoadBatchSize();
            ArrayList<StoredEvent> eventList = (ArrayList)events;
            // Example: with a batch size of 100 and 70 events loaded, 30 remain, so the next
            // priority loads at most 30; once the batch is full the loop breaks and no later
            // priority is queried.
            int remaining = batchSize - eventList.size();
            if (remaining <= 0) {
               break;
            }
            eventList.addAll(store.loadEvents(database, context.withPriority(priority), remaining));
         }
      }
      HashMap map = new HashMap<>();
      // Builds a comma-separated ID list, for example events 4, 7 and 9 give "event_id IN
      // (4,7,9)"; with no events the clause becomes "event_id IN ()".
      StringBuilder builder = new StringBuilder("event_id IN (");
      ArrayList<StoredEvent> eventList;
      while (true) {
         eventList = (ArrayList)events;
         if (i >= eventList.size()) {
            break;
         }
         builder.append(eventList.get(i).getId());
         if (i < eventList.size() - 1) {
            builder.append(',');
         }
         i++;
      }
      StringBuilder inClause = builder.append(')');
      // One query fetches the metadata rows for the whole batch; the cursor handler built from map
      // with code 5 fills map, whose values are read below as sets of EventStore.Metadata keyed by
      // event ID.
      EventStore.withCursor(database.query("event_metadata", new String[]{"event_id", "name", "value"}, inClause.toString(), null,
            null, null, null), new com.applovin.exoplayer2.i.n_2(map, 5));
      // Attach the loaded metadata to each event that has some.
      ListIterator<StoredEvent> iterator = eventList.listIterator();
      while (iterator.hasNext()) {
         StoredEvent event = iterator.next();
         // Events with no metadata entry stay in the list exactly as they were loaded.
         if (!map.containsKey(event.getId())) {
            continue;
         }
         LoggedEvent.Builder eventBuilder = event.getEvent().toBuilder();
         for (EventStore.Metadata metadata : (Set<EventStore.Metadata>)map.get(event.getId())) {
            eventBuilder.addMetadata(metadata.key, metadata.value);
         }
         long id = event.getId();
         EventContext eventContext = event.getContext();
         LoggedEvent updated = eventBuilder.build();
         // iterator.set replaces the element in place, keeping the list's order and size, with a
         // value that has the same ID and context but the rebuilt event.
         iterator.set(new StoredEventValue(id, eventContext, updated));
      }
      return events;
   }

   @Override
   public final void onSuccess(Object o) {
      MetricsReporter reporter = (MetricsReporter)d;
      DisplayedMessage message = (DisplayedMessage)e;
      String id = (String)o;
      MetricsReporter.Sink sink = reporter.sink;
      // Builds a click event for the displayed message and the ID produced by the task, then hands
      // its serialized bytes to the reporter's sink.
      byte[] bytes = reporter.buildEvent(message, id, EventType.CLICK_EVENT_TYPE).toByteArray();
      ((androidx.core.view.inputmethod.a_2)sink).c(bytes);
   }

   @Override
   public final Object then(Task task) {
      Context context = (Context)d;
      Intent intent = (Intent)e;
      Object lock = BroadcastForwarder.LOCK;
      // Only on Android O or later, and only when the task's result is 402, is the intent
      // forwarded to a service; the forward's outcome is then replaced by 403 whatever it was, and
      // every other case returns the original task. Before O, getResult() is never called because
      // of the short-circuit.
      return PlatformVersion.isAtLeastO() && ((Integer)task.getResult()).intValue() == 402
            ? BroadcastForwarder.forwardToService(context, intent).continueWith(Runnable::run, forwarded -> 403) : task;
   }

   public f0_2(Object first, Object second, int kind) {
      c = kind;
      d = first;
      e = second;
   }

   @Override
   public final void accept(Object o) {
      ConversationAdapter.onTypingPersonaLoaded((ConversationAdapter)d, (ConversationAdapter.TypingViewHolder)e, (Persona)o);
   }

   @Override
   public final Object execute() {
      EventUploader uploader = (EventUploader)d;
      EventContext context = (EventContext)e;
      // Runs as guarded work and returns the store's loadPending result for the captured context.
      return uploader.eventStore.loadPending(context);
   }

   @Override
   public final void invoke(Object o) {
      // Code 0 passes the captured pair to a_2.v and any other code to a_2.h0, with the argument
      // as the third value in both.
      switch(c) {
      case 0:
         a_2.v((b_2.a_2)d, (o_2)e, (b_2)o);
         return;
      default:
         a_2.h0((b_2.a_2)d, (com.applovin.exoplayer2.h.m_2)e, (b_2)o);
         return;
      }
   }

   @Override
   public final void onComplete(Task task) {
      SocialAuthenticationFragment.onUserTaskComplete((SocialAuthenticationFragment)d, (FirebaseUser)e, task);
   }
}
