package com.applovin.exoplayer2.callbacks;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.database.Cursor;
import android.media.MediaExtractor;
import android.net.Uri;
import android.view.View;

import com.gartabex.data.MessageContent;
import com.gartabex.data.Persona;
import com.gartabex.user.UserService;

/**
 * These are stateless shared instances. Each static field fixes c, and every interface method
 * branches on it. No instance uses the value 10.
 */
public final class l0_2 implements io.reactivex.functions.Predicate<Object>, io.reactivex.functions.Function<Object, Object> {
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
      case 15:
         return ((MessageContent)o).getText();
      case 16:
         return ((Dialog)o).getWindow();
      // Any kind other than 15 and 16 treats the input as a Persona, so the input type must
      // match the instance used.
      default:
         return ((Persona)o).getJidContactMethod();
      }
   }

   public l0_2(int kind) {
      c = kind;
   }

   public final Object call() {
      // Kind 3 gives IllegalAccessException. Kind 4 and every other kind give
      // NullPointerException.
      switch(c) {
      case 3:
         return new IllegalAccessException();
      case 4:
         return new NullPointerException();
      default:
         return new NullPointerException();
      }
   }

   public final void call(Object o) {
      // Kind 1 releases an extractor and kind 2 closes a cursor. All other kinds dispose, so the
      // argument must match the kind.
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

   public final void d(ValueAnimator animator, View view) {
      // The animated value must be a Float, or the cast fails.
      view.setTranslationY((Float)animator.getAnimatedValue());
   }

   @Override
   public final boolean test(Object o) {
      // Kind 14 and the default are plain null checks. Kinds 17 and 18 pass a Boolean through, and
      // unboxing a null throws NullPointerException.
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

}
