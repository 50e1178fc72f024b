/*
 * Adapts one stored target to many callback interfaces at once. Each method casts target, and
 * usually its argument, to the types its body expects, then forwards to a static or instance
 * method on them. Where a method has several bodies, kind picks one, and each method reads kind on
 * its own: 1 means the FeedManagerImpl mapping in apply but the account check in test. The only
 * shared state touched beyond the two final fields is the static ServiceStartupHelper.counter,
 * which onComplete advances on each failed task to pace startup retries.
 */
package com.applovin.exoplayer2.a;

import android.content.Context;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import androidx.constraintlayout.core.state.g_2;
import androidx.core.view.accessibility.AccessibilityViewCommand;
import androidx.recyclerview.widget.RecyclerView;
import androidx.webkit.JavaScriptReplyProxy;
import androidx.webkit.WebMessageCompat;
import androidx.webkit.WebViewCompat;

import com.applovin.exoplayer2.callbacks.a_2;
import com.applovin.exoplayer2.callbacks.b_2;
import com.applovin.exoplayer2.l.p_2;
import com.zalnomex.common.Action1;
import com.zalnomex.core.FeedIdentifier;
import com.zalnomex.core.FeedManagerAsyncWrapper;
import com.zalnomex.core.authentication.UserAccountManagerImpl;
import com.zalnomex.core.downloading.FeedDescription;
import com.zalnomex.core.downloading.FeedManager;
import com.zalnomex.core.downloading.FeedManagerImpl;
import com.zalnomex.core.downloading.h_2;
import com.zalnomex.core.downloading.i_2;
import com.zalnomex.core.gfycatapi.pojo.UserInfo;
import com.zalnomex.gif.ZalnomexGifFrameSequenceSource;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.material.bottomsheet.BottomSheetDragHandleView;
import com.google.internal.firebase.inappmessaging.v1.CampaignProto$ThickContent;
import com.gartabex.android.activity.CustomizeNumberActivity;
import com.gartabex.android.activity.DebugSettingsActivity;
import com.gartabex.android.fragment.MoreFragment;
import com.gartabex.android.video.VideoTrimmerDialogFragment;
import com.gartabex.util.LogHelper;
import com.unity3d.services.core.webview.bridge.WebViewBridgeInterface;

import compat.ValueConsumer;
import compat.ValuePredicate;

import inapp.ImpressionStore;
import inapp.MessageStreamManager;
import inapp.ProxyAnalytics;

import inject.ComponentProvider;
import inject.DeferredComponent;

import io.reactivex.internal.operators.maybe.e_2;
import io.reactivex.internal.operators.maybe.m_2;
import io.reactivex.internal.operators.single.d_2;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import messaging.RegistrationRpc;

import model.NumberItem;

import nativecomponent.NativeComponent;
import nativecomponent.NativeComponentProxy;

import org.json.JSONException;

import rx.MaybeFlatMapObservable;
import rx.RxMaybe;
import rx.RxSingle;

import rxfunctions.ResultPredicate;
import rxfunctions.RxFunction;

import startup.check.ServiceStartupHelper;

public final class s_2 implements p_2.a_2,ResultPredicate,Action1,AccessibilityViewCommand,DeferredComponent.Handler,Continuation,ValuePredicate,OnCompleteListener,ValueConsumer,WebViewCompat.WebMessageListener,RxFunction{
  // Selects which of the merged callback bodies runs.
  public final int kind;
  /**
   * Receiver for whichever callback is invoked; because every body casts it, pairing a kind with a
   * target of the wrong type fails with ClassCastException only when the callback actually runs.
   */
  public final Object target;

  public s_2(final Object target,final int kind){
    this.kind=kind;
    this.target=target;
  }

  /**
   * Ignores kind: the argument is always treated as the View to hand to the trimmer dialog.
   */
  @Override
  public void accept(Object object){
    VideoTrimmerDialogFragment.handleView((VideoTrimmerDialogFragment)target,(View)object);
  }

  @Override
  public Object apply(Object object){
    // Kinds 0 to 3 have their own bodies; every other value, including kinds meant for other
    // interfaces such as 5 or 10, falls through to the MoreFragment mapping.
    switch(kind){
      case 0:{
        return FeedManagerAsyncWrapper.c((FeedDescription)target,(FeedManager)object);
      }
      case 1:{
        return FeedManagerImpl.o((FeedManagerImpl)target,(FeedIdentifier)object);
      }
      case 2:{
        return ZalnomexGifFrameSequenceSource.d((ZalnomexGifFrameSequenceSource)target,(byte[])object);
      }
      case 3:{
        MessageStreamManager manager=(MessageStreamManager)target;
        CampaignProto$ThickContent thickContent=(CampaignProto$ThickContent)object;
        Objects.requireNonNull(manager);
        RxMaybe result;
        // Content for which B() is true is emitted straight away with no impression lookup.
        if(thickContent.B()){
          result=RxMaybe.just(thickContent);
        }else{
          ImpressionStore store=manager.impressionStore;
          Objects.requireNonNull(store);
          // The id comes from the vanilla payload only when the payload case is VANILLA_PAYLOAD;
          // every other case reads it from A().
          String campaignId=thickContent.C().equals(CampaignProto$ThickContent.PayloadCase.VANILLA_PAYLOAD)?thickContent.F().z():thickContent.A().z();
          RxMaybe impressions=store.loadImpressions();
          com.zalnomex.common.utils.c_2 mapper=com.zalnomex.common.utils.c_2.h;
          m_2 mapped=new m_2<>(impressions,mapper);
          // Checks whether the campaign id is among the stored impressions.
          RxSingle containsCampaign=new MaybeFlatMapObservable<>(mapped).map(com.zalnomex.core.db.c_2.g).contains(campaignId);
          com.zalnomex.core.contentmanagement.ResponseConsumerSwitch handler=com.zalnomex.core.contentmanagement.ResponseConsumerSwitch.handler4;
          Objects.requireNonNull(containsCampaign);
          // If loading or searching the impressions fails, the error is replaced by FALSE, so a
          // storage failure is treated as not found rather than ending the chain with an error.
          RxSingle checked=new io.reactivex.internal.operators.single.b_2<>(containsCampaign,handler).onErrorResumeWith(RxSingle.just(Boolean.FALSE));
          // The boolean is then handed to h_2 with this content, filtered by g_2.z, and whatever
          // survives the filter is mapped by i_2; a value rejected by the filter leaves the
          // returned RxMaybe empty.
          h_2 onResult=new h_2(thickContent,6);
          d_2 afterResult=new d_2<>(checked,onResult);
          g_2 predicate=g_2.z;
          e_2 filtered=new e_2<>(afterResult,predicate);
          i_2 fallback=new i_2(thickContent,2);
          result=new m_2<>(filtered,fallback);
        }
        return result;
      }
      default:{
        return MoreFragment.mapFragment((MoreFragment)target,(MoreFragment)object);
      }
    }
  }

  @Override
  public void onAvailable(ComponentProvider provider){
    // Kind 5 stores the provided NativeComponent into the proxy's holder; any other kind sets the
    // analytics delegate to the provided object.
    switch(kind){
      case 5:{
        NativeComponentProxy proxy=(NativeComponentProxy)target;
        Objects.requireNonNull(proxy);
        Log.isLoggable("FirebaseCrashlytics",3);
        proxy.availableComponent.set((NativeComponent)provider.get());
        return;
      }
      default:{
        ProxyAnalytics analytics=(ProxyAnalytics)target;
        Objects.requireNonNull(analytics);
        analytics.delegate=provider.get();
        return;
      }
    }
  }

  /**
   * Registers the argument as one more scroll listener on the target RecyclerView; existing
   * listeners are kept.
   */
  @Override
  public void call(Object object){
    ((androidx.recyclerview.widget.RecyclerView)target).addOnScrollListener((androidx.recyclerview.widget.RecyclerView.OnScrollListener)object);
  }

  @Override
  public void invoke(Object object){
    a_2.h((b_2.a_2)target,(b_2)object);
  }

  @Override
  public void onComplete(Task task){
    // Kind 10 hands the task to the debug settings screen; any other kind treats target as a
    // Context and runs the startup retry logic.
    switch(kind){
      case 10:{
        DebugSettingsActivity.onTaskComplete((DebugSettingsActivity)target,task);
        break;
      }
      default:{
        Context context=(Context)target;
        if(!task.isSuccessful()){
          Objects.toString(task.getException());
          LogHelper.logInfo();
          // Retries with the next delay until the attempt limit is reached.
          int attempt=++ServiceStartupHelper.counter;
          // The counter is static, so every failed task in the process advances the same count,
          // and indices 1 to 10 are read from RETRY_DELAYS, which must therefore have at least 11
          // entries.
          int[] delays=ServiceStartupHelper.RETRY_DELAYS;
          // Example: the 4th failure waits RETRY_DELAYS[4] seconds (multiplied by 1000 for
          // milliseconds) and then retries on the main thread; the 11th failure stops retrying and
          // checks the session with an empty result.
          if(attempt>=11)ServiceStartupHelper.checkUserSession("",context);
              else io.reactivex.Observable.just(context).delay(delays[ServiceStartupHelper.counter]*1000,TimeUnit.MILLISECONDS).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new com.zalnomex.core.MultiActionConsumer(12));
        }else{
          String result=(String)task.getResult();
          LogHelper.logDebug();
          // A successful task's String result is passed on as the value to check the session with.
          ServiceStartupHelper.checkUserSession(result,context);
        }
      }
    }
  }

  @Override
  public boolean perform(View view,AccessibilityViewCommand.CommandArguments commandArguments){
    return BottomSheetDragHandleView.a((BottomSheetDragHandleView)target,view,commandArguments);
  }

  @Override
  public void onPostMessage(android.webkit.WebView webView,androidx.webkit.WebMessageCompat webMessageCompat,android.net.Uri uri,boolean b,androidx.webkit.JavaScriptReplyProxy javaScriptReplyProxy){
    ((com.unity3d.services.core.webview.bridge.WebViewBridgeInterface)target).onHandleCallback(webView,webMessageCompat,uri,b,javaScriptReplyProxy);
  }

  @Override
  public Object then(Task task)throws IOException{
    switch(kind){
      case 6:{
        ExecutorService executor=com.google.firebase.crashlytics.internal.common.j0_2.a;
        // Copies the task outcome into the completion source; a failed task whose exception is
        // null leaves the source untouched.
        if(task.isSuccessful())((TaskCompletionSource)target).setResult((task.getResult()));
            else if(task.getException()!=null)((TaskCompletionSource)target).setException((task.getException()));
        return null;
      }
      default:{
        // Maps the registration response to a token or an error.
        Objects.requireNonNull((RegistrationRpc)target);
        // getResult with IOException.class rethrows an IOException from a failed task directly
        // instead of wrapping it.
        BaseBundle bundle=(Bundle)((Task<?>)task).getResult(IOException.class);
        if(bundle==null)throw new IOException("SERVICE_NOT_AVAILABLE");
        // Keys are checked in order: registration_id, then unregistered, each returned as-is; only
        // if both are absent is error inspected.
        String string=bundle.getString("registration_id");
        if(string!=null)return (string);
        string=bundle.getString("unregistered");
        if(string!=null)return (string);
        string=bundle.getString("error");
        // An error of "RST" becomes INSTANCE_ID_RESET, any other error string becomes the
        // exception message, and a bundle with none of the three keys ends in
        // SERVICE_NOT_AVAILABLE.
        if("RST".equals(string))throw new IOException("INSTANCE_ID_RESET");
        if(string!=null)throw new IOException(string);
        bundle.toString();
        new Throwable();
        throw new IOException("SERVICE_NOT_AVAILABLE");
      }
    }
  }

  @Override
  public boolean test(Object object){
    // Kind 1 treats target as a String to match against the UserInfo; any other kind matches a
    // NumberItem on the CustomizeNumberActivity.
    switch (kind){
      case 1:{
        return UserAccountManagerImpl.s((String) target, (UserInfo) object);
      }
      default:{
        return CustomizeNumberActivity.matchesNumber((CustomizeNumberActivity)target,(NumberItem)object);
      }
    }
  }
}
