/*
 * Captures three objects and forwards each callback to them. There is no kind field, so each
 * method reads first, second and third as its own types, and an instance only works through the
 * interface those types fit. Bodies shown here run database maintenance on the event store, hand
 * pending event names to a newly available analytics component, and log in-app message dismissals.
 * They also decide whether freshly fetched remote config needs activating.
 */
package com.applovin.exoplayer2.a;

import analytics.EventAnalytics;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import androidx.fragment.app.e_2;

import com.applovin.exoplayer2.c.h_2;
import com.applovin.exoplayer2.l.p_2;
import com.applovin.impl.mediation.debugger.ui.d.d_2;
import com.applovin.impl.sdk.o_2;
import com.applovin.mediation.MaxDebuggerAdUnitDetailActivity;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.inappmessaging.CampaignAnalytics;
import com.google.firebase.inappmessaging.DismissType;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplayCallbacks;
import com.google.protobuf.GeneratedMessageLite;
import com.gartabex.android.adapter.ConversationAdapter;
import com.gartabex.data.Message;

import compat.ValueConsumer;

import eventstore.EventStore;

import inapp.CampaignMetricsLogger;
import inapp.ProxyAnalytics;

import inappmodel.CampaignMessage;

import inject.ComponentProvider;
import inject.DeferredComponent;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import remoteconfig.RemoteConfigClient;

import transport.PayloadEncoding;

public final class v_2 implements p_2.a_2,d_2.a_2,EventStore.DatabaseFunction,OnSuccessListener,Continuation,ValueConsumer,com.applovin.impl.sdk.utils.b_2.a_2,DeferredComponent.Handler{
  public final Object first;
  public final Object second;
  public final Object third;

  public v_2(Object first,Object second,Object third){
    this.first=first;
    this.second=second;
    this.third=third;
  }

  @Override
  public void accept(Object object){
    ConversationAdapter.bindErrorStatus((ConversationAdapter)first,(Message)second,(ConversationAdapter.MessageViewHolder)third,(TextView)object);
  }

  /**
   * Runs the captured statement before the query, so the query sees its effect; each row of the
   * query cursor goes to the store through e_2, and events with 16 or more attempts are then
   * deleted, e.g. 16 is removed and 15 kept.
   */
  @Override
  public Object apply(Object object){
    EventStore store=(EventStore)first;
    String statement=(String)second;
    String query=(String)third;
    SQLiteDatabase database=(SQLiteDatabase)object;
    PayloadEncoding encoding=EventStore.ENCODING;
    Objects.requireNonNull(store);
    database.compileStatement(statement).execute();
    EventStore.tryWithCursor(database.rawQuery(query,null),new e_2(store,7));
    database.compileStatement("DELETE FROM events WHERE num_attempts >= 16").execute();
    return null;
  }

  @Override
  public void onAvailable(ComponentProvider provider){
    ProxyAnalytics.ProxyHandle proxyHandle=(ProxyAnalytics.ProxyHandle)first;
    String name=(String)second;
    EventAnalytics.Listener listener=(EventAnalytics.Listener)third;
    // A handle already marked UNAVAILABLE gets no listener and keeps its pending names.
    if(proxyHandle.handle!=ProxyAnalytics.ProxyHandle.UNAVAILABLE){
      // The handle is stored before the pending names are drained, so names added after this point
      // can go straight to it.
      EventAnalytics.Handle handle=proxyHandle.handle=((EventAnalytics)provider.get()).registerListener(name,listener);
      // Hands over event names collected before the component became available.
      synchronized(proxyHandle){
        if(!proxyHandle.pendingEventNames.isEmpty()){
          handle.registerEventNames(proxyHandle.pendingEventNames);
          // A new empty set replaces the old one instead of clearing it, so the set passed to
          // registerEventNames is not emptied afterwards.
          proxyHandle.pendingEventNames=new HashSet<>();
        }
      }
    }
  }

  @Override
  public void invoke(Object object){
    a_2.F((b_2.a_2)first,(com.applovin.exoplayer2.v_2)second,(h_2)third,(b_2)object);
  }

  @Override
  public void onActivityCreated(Activity activity){
    com.applovin.impl.mediation.debugger.ui.a.c_2.c((com.applovin.impl.mediation.debugger.b.a.a_2)first,(com.applovin.impl.mediation.debugger.ui.d.a_2)second,(o_2)third,(MaxDebuggerAdUnitDetailActivity)activity);
  }

  @Override
  public void onClick(com.applovin.impl.mediation.debugger.ui.d.a_2 item,com.applovin.impl.mediation.debugger.ui.d.c_2 cell){
    com.applovin.impl.mediation.debugger.ui.a.d_2.c((com.applovin.impl.mediation.debugger.ui.a.d_2)first,(List)second,(o_2)third,item,cell);
  }

  @Override
  public void onSuccess(Object object){
    CampaignMetricsLogger logger=(CampaignMetricsLogger)first;
    CampaignMessage message=(CampaignMessage)second;
    FirebaseInAppMessagingDisplayCallbacks.InAppMessagingDismissType dismissType=(FirebaseInAppMessagingDisplayCallbacks.InAppMessagingDismissType)third;
    String id=(String)object;
    CampaignMetricsLogger.EngagementLogger engagementLogger=logger.engagementLogger;
    // The dismiss type is looked up from the static DISMISS_TYPES map keyed by the callback's
    // dismiss type, then written into the analytics message built for this campaign and id.
    DismissType type=(DismissType)CampaignMetricsLogger.DISMISS_TYPES.get(dismissType);
    GeneratedMessageLite.a_2 builder=logger.newAnalyticsBuilder(message,id);
    builder.h();
    CampaignAnalytics.A((CampaignAnalytics)builder.d,type);
    // The built message is serialized to bytes and passed to the engagement logger.
    byte[] bytes=((CampaignAnalytics)builder.f()).c();
    ((androidx.core.view.inputmethod.a_2)engagementLogger).c(bytes);
  }

  @Override
  public Object then(Task task){
    RemoteConfigClient client=(RemoteConfigClient)first;
    Task fetchedTask=(Task)second;
    Task activatedTask=(Task)third;
    Objects.requireNonNull(client);
    Task resultTask;
    // A failed fetch or a null fetched config resolves to FALSE without activating anything.
    if(fetchedTask.isSuccessful()&&fetchedTask.getResult()!=null){
      com.google.firebase.remoteconfig.internal.b_2 fetched=(com.google.firebase.remoteconfig.internal.b_2)fetchedTask.getResult();
      // If reading the active config failed, the comparison is skipped and the fetched config is
      // activated anyway.
      if(activatedTask.isSuccessful()){
        com.google.firebase.remoteconfig.internal.b_2 activated=(com.google.firebase.remoteconfig.internal.b_2)activatedTask.getResult();
        // Nothing to activate when the fetched config matches the active one.
        if(activated!=null&&fetched.c.equals(activated.c)){
          return Tasks.forResult(Boolean.FALSE);
        }
      }
      // Example: when the fetched and active c values differ, the fetched config is written to
      // activatedConfigs and the write's result is continued with a0_2 on the client's executor.
      resultTask=client.activatedConfigs.put(fetched).continueWith(client.executor,new a0_2(client,7));
    }else{
      resultTask=Tasks.forResult(Boolean.FALSE);
    }
    return resultTask;
  }
}
