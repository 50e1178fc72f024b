/*
 * Provides one stateless callback class that serves many small conversions, tests, factories and
 * cleanups. The int passed to the constructor picks the branch in apply(), call(), call(Object)
 * and test(), while the remaining methods ignore it. The static fields are prebuilt instances, one
 * per code, so callers reuse them instead of constructing new ones. Which instance is handed to
 * which interface decides the behavior: for example, m (code 9) reaching apply() falls to the
 * default branch and reads a persona's contact method.
 */
package com.applovin.exoplayer2.callbacks;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.database.Cursor;
import android.media.MediaExtractor;
import android.net.Uri;
import android.util.JsonReader;
import android.view.View;

import cloudmessaging.MessagingEvents;

import com.applovin.exoplayer2.l.m_2;
import com.applovin.exoplayer2.l.p_2;
import com.zalnomex.common.Action1;
import com.zalnomex.common.Func0;
import com.zalnomex.common.Func1;
import com.zalnomex.core.gfycatapi.pojo.Zalnomex;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;
import com.gartabex.data.MessageContent;
import com.gartabex.data.Persona;
import com.gartabex.user.UserService;
import com.unity3d.services.core.webview.bridge.IInvocationCallbackInvoker;
import com.unity3d.services.core.webview.bridge.Invocation;
import com.unity3d.services.core.webview.bridge.SharedInstances;

import encoding.StreamEncoder;

import functional.ResultPredicate;

import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Objects;

import messagingevents.MessagingEvent;

import reportjson.ReportJsonParser;

import storage.EventStore;

import transportcore.PayloadEncoding;
import transportcore.PayloadTransformer;

public final class l0_2 implements p_2.b_2, Action1, Func0, Func1, EventStore.Transform,
      com.google.android.material.internal.n_2.a_2, ReportJsonParser.ObjectReader, PayloadTransformer, SuccessContinuation,
      Predicate<Object>, Function<Object, Object>, ResultPredicate, IInvocationCallbackInvoker {
   /**
    * Shared constants, one per kind code; each can be passed wherever a matching interface is
    * expected, and none carries mutable state.
    */
   public static final l0_2 d = new l0_2(0);
   public static final l0_2 e = new l0_2(1);
   public static final l0_2 f = new l0_2(2);
   public static final l0_2 g = new l0_2(3);
   public static final l0_2 h = new l0_2(4);
   public static final l0_2 i = new l0_2(5);
   public static final l0_2 j = new l0_2(6);
   public static final l0_2 k = new l0_2(7);
   public static final l0_2 l = new l0_2(8);
   public static final l0_2 m = new l0_2(9);
   public static final l0_2 n = new l0_2(11);
   public static final l0_2 o = new l0_2(12);
   public static final l0_2 p = new l0_2(13);
   public static final l0_2 q = new l0_2(14);
   public static final l0_2 r = new l0_2(15);
   public static final l0_2 s = new l0_2(16);
   public static final l0_2 t = new l0_2(17);
   public static final l0_2 u = new l0_2(18);
   public static final l0_2 v = new l0_2(19);
   public static final l0_2 w = new l0_2(20);
   public static final l0_2 x = new l0_2(21);
   // Selects which lambda body each method runs.
   public final int c;

   @Override
   public final Object apply(Object o) {
      switch(c) {
      case 8:
         {
            // Returns the first column of the first row as a long, or 0 when the cursor has no
            // rows; the cursor is advanced but not closed here.
            Cursor cursor = (Cursor)o;
            PayloadEncoding encoding = EventStore.DEFAULT_ENCODING;
            return cursor.moveToNext() ? Long.valueOf(cursor.getLong(0)) : Long.valueOf(0L);
         }
      case 12:
         {
            MessagingEvent event = (MessagingEvent)o;
            // Both the event and the encoder are null-checked first, so a null fails fast with
            // NullPointerException before any bytes are written.
            Objects.requireNonNull(event);
            StreamEncoder encoder = MessagingEvents.ENCODER;
            Objects.requireNonNull(encoder);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            try {
               encoder.encode(event, stream);
            } catch (IOException ignored) {
               // A failed encode yields the bytes written so far.
            }
            return stream.toByteArray();
         }
      case 15:
         return ((MessageContent)o).getText();
      case 16:
         return ((Dialog)o).getWindow();
      default:
         // Every code without its own case, such as 0 or 9, ends here and casts the argument to a
         // persona.
         return ((Persona)o).getJidContactMethod();
      }
   }

   public l0_2(int kind) {
      c = kind;
   }

   @Override
   public final Object read(JsonReader reader) {
      return ReportJsonParser.parseEntry(reader);
   }

   @Override
   public final Object call() {
      // Codes 3 and 4 and every other code each produce a fresh exception object, which is
      // returned to the caller rather than thrown.
      switch(c) {
      case 3:
         return new IllegalAccessException();
      case 4:
         return new NullPointerException();
      default:
         return new NullPointerException();
      }
   }

   @Override
   public final Object call_2(Object o) {
      // Ignores the kind code and maps the item to its getGif2mbUrl value.
      return ((Zalnomex)o).getGif2mbUrl();
   }

   @Override
   public final void call(Object o) {
      // Releases the resource passed in: code 1 expects a MediaExtractor, code 2 a cursor, and any
      // other code an Rx disposable; passing another type throws ClassCastException.
      switch(c) {
      case 1:
         ((MediaExtractor)o).release();
         return;
      case 2:
         ((Cursor)o).close();
         return;
      default:
         ((io.reactivex.disposables.Disposable)o).dispose();
         return;
      }
   }

   @Override
   public final void d(ValueAnimator animator, View view) {
      // Copies the animator's current value into the view's vertical translation, so the animator
      // must produce Float values or the cast fails.
      view.setTranslationY((Float)animator.getAnimatedValue());
   }

   @Override
   public final void invoke(Object o, m_2 flags) {
      a_2.i0((b_2)o, flags);
   }

   @Override
   public final void invokeCallback(Invocation invocation) {
      SharedInstances.a(invocation);
   }

   @Override
   public final boolean test(Object o) {
      // Code 14 and the default pass any non-null argument, with the cast to UserService or Uri
      // only checking the type; codes 17 and 18 return the Boolean itself, so a null there throws
      // NullPointerException on unboxing.
      int kind = this.c;
      boolean result = true;
      switch(kind) {
      case 14:
         return (UserService)o == null ? false : result;
      case 17:
      case 18:
         return (Boolean)o;
      default:
         return (Uri)o == null ? false : result;
      }
   }

   @Override
   public final Task then(Object o) {
      ConfigFetchHandler.a_2 response = (ConfigFetchHandler.a_2)o;
      // Returns an already completed task that holds null, so the next step in the chain runs at
      // once.
      return Tasks.forResult(null);
   }
}
