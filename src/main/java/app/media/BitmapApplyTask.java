/*
 * Applies the result of a bitmap load on whatever thread runs it. With a bitmap, it shows the
 * bitmap in an ImageView and then notifies an ImageCallback and a BitmapCallback of success; with
 * a null bitmap, it notifies both of failure. The view and the ImageCallback come through weak
 * references, so one that has been collected is skipped while the rest still run.
 */
package app.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import app.ads4.AppInfo;
import app.notification.NotificationHelper.BitmapCallback;

import callbacks.ImageCallback;

public final class BitmapApplyTask implements Runnable {
    public final Bitmap bitmap;
    public final Drawable placeholder;
    public final BitmapCallback listener;
    public final WeakReference viewRef;
    public final WeakReference callbackRef;

    public BitmapApplyTask(WeakReference viewRef, WeakReference callbackRef, Bitmap bitmap, Drawable placeholder, BitmapCallback listener) {
        this.viewRef = viewRef;
        this.callbackRef = callbackRef;
        this.bitmap = bitmap;
        this.placeholder = placeholder;
        this.listener = listener;
    }

    public void run() {
        ImageView view = this.viewRef != null ? (ImageView) this.viewRef.get() : null;
        ImageCallback callback = this.callbackRef != null ? (ImageCallback) this.callbackRef.get() : null;
        // A null bitmap means the load failed, and the view is then left untouched.
        if (bitmap != null) {
            if (view != null) {
                Context context = view.getContext();
                if (context != null) {
                    String tag = AppInfo.TAG;
                    // Cross-fade from the placeholder to the loaded bitmap
                    Drawable[] drawableArr = new Drawable[]{placeholder, new BitmapDrawable(context.getResources(), bitmap)};
                    TransitionDrawable transitionDrawable = new TransitionDrawable(drawableArr);
                    // startTransition takes milliseconds, so the fade lasts 200 ms.
                    transitionDrawable.startTransition(200);
                    view.setImageDrawable(transitionDrawable);
                } else {
                    // Without a context there are no Resources for a BitmapDrawable, so the bitmap
                    // is set directly with no fade and the view is made visible.
                    view.setImageBitmap(bitmap);
                    view.setVisibility(View.VISIBLE);
                }
            }
            // Callbacks fire after the view is updated, so they see the image already in place.
            if (callback != null) {
                callback.onSuccess();
            }
            if (this.listener != null) {
                this.listener.onBitmapLoaded(bitmap);
            }
        } else {
            if (callback != null) {
                callback.onError();
            }
            if (listener != null) {
                listener.onFailure();
            }
        }
    }
}
