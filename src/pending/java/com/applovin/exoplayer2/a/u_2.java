/*
 * Adapts one stored target to many callback interfaces, casting it in each method to the type that
 * method forwards to. kind matters only in test, which chooses between four checks; every other
 * method ignores it and has a single body. Failure callbacks are turned into emitter signals, key
 * and GIF events go to fragments, and WebView messages go to the bridge's invocation handler.
 */
package com.applovin.exoplayer2.a;

import android.content.ClipDescription;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultCallback;
import androidx.webkit.JavaScriptReplyProxy;
import androidx.webkit.WebMessageCompat;
import androidx.webkit.WebViewCompat;

import com.applovin.exoplayer2.c.i_2;
import com.applovin.exoplayer2.listeners.d_2;
import com.applovin.exoplayer2.listeners.k_2;
import com.applovin.exoplayer2.l.p_2;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.gartabex.android.BaseGartabexApplication;
import com.gartabex.android.activity.HomeActivity;
import com.gartabex.android.fragment.BaseConversationFragment;
import com.gartabex.android.fragment.CheckEmailCodeVerificationFragment;
import com.gartabex.android.fragment.DialerFragment;
import com.gartabex.android.fragment.SocialMigrationFragment;
import com.gartabex.android.view.FontableEditText;
import com.unity3d.services.core.webview.bridge.WebViewBridgeInterface;

import compat.ValueConsumer;
import compat.ValuePredicate;

import events.AppEvent;

import filters.ItemFilter;

import messaging.IntentCompleter;

import org.json.JSONException;

import rx.RxEmitter;

import rxfunctions.ResultPredicate;

public final class u_2 implements p_2.a_2,i_2.a_2,OnFailureListener,OnCompleteListener,ValuePredicate,ResultPredicate,FontableEditText.OnGifImageSelected,FontableEditText.KeyEventListener,ValueConsumer,ActivityResultCallback,WebViewCompat.WebMessageListener{
  // Selects which of the merged callback bodies runs.
  public final int kind;
  /**
   * Cast differently by each method, so one instance is only usable through the interface its
   * target type matches.
   */
  public final Object target;

  public u_2(Object target,int kind){
    this.kind=kind;
    this.target=target;
  }

  /**
   * Appends the ImageView as the last child of the target LinearLayout.
   */
  @Override
  public void accept(Object obj){
    ((android.widget.LinearLayout)target).addView((android.widget.ImageView) obj);
  }

  @Override
  public void invoke(Object obj){
    a_2.m((b_2.a_2)target,(b_2)obj);
  }

  @Override
  public void onActivityResult(Object obj){
    SocialMigrationFragment.onGoogleSignIn((SocialMigrationFragment)target,(GoogleSignInAccount)obj);
  }

  @Override
  public void onComplete(Task task){
    // Completes the intent whatever the task's outcome; the task itself is not inspected.
    IntentCompleter.complete((Intent)target);
  }

  @Override
  public boolean onKeyEvent(KeyEvent keyEvent){
    return CheckEmailCodeVerificationFragment.handleKeyEvent((CheckEmailCodeVerificationFragment)target,keyEvent);
  }

  @Override
  public void onFailure(Exception e){
    // The failure is sent as an error first, and completion is signalled after it.
    RxEmitter emitter=(RxEmitter)target;
    emitter.onError(e);
    emitter.onComplete();
  }

  @Override
  public void onGifImageSelected(Uri uri,ClipDescription clipDescription,Uri uri2){
    BaseConversationFragment.onGifSelected((BaseConversationFragment)target,uri,clipDescription,uri2);
  }

  @Override
  public void onPostMessage(android.webkit.WebView webView,androidx.webkit.WebMessageCompat webMessageCompat,android.net.Uri uri,boolean b,androidx.webkit.JavaScriptReplyProxy javaScriptReplyProxy)throws org.json.JSONException{
    ((com.unity3d.services.core.webview.bridge.WebViewBridgeInterface)target).onHandleInvocation(webView,webMessageCompat,uri,b,javaScriptReplyProxy);
  }

  @Override
  public boolean test(Object obj){
    // Kind 5 ignores the event and passes only once appComponents is set; kind 7 expects an
    // ItemFilter rather than a fragment; any kind other than 5, 6 or 7 tests a Double on the
    // dialer.
    switch(kind){
      case 5:{
        BaseGartabexApplication application=(BaseGartabexApplication)target;
        AppEvent event=(AppEvent)obj;
        return application.appComponents!=null;
      }
      case 6:{
        return HomeActivity.matchesPosition((HomeActivity)target,(Integer)obj);
      }
      case 7:{
        return BaseConversationFragment.applyFilter((ItemFilter)target,obj);
      }
      default:{
        return DialerFragment.acceptsValue((DialerFragment)target,(Double)obj);
      }
    }
  }

  /**
   * The buffer is cast to k_2, so a buffer of any other i_2 subtype fails with ClassCastException.
   */
  @Override
  public void releaseOutputBuffer(com.applovin.exoplayer2.c.i_2 buffer){
    ((com.applovin.exoplayer2.i.d_2)target).a((k_2) buffer);
  }
}
