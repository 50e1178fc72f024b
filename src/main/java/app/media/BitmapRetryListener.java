/*
 * Wraps a BitmapCallback to retry a failed load: success goes straight to the wrapped listener,
 * and failure calls loader.loadImage again for the same URL.
 */
package app.media;

import android.graphics.Bitmap;

import app.notification.NotificationHelper.BitmapCallback;

public final class BitmapRetryListener implements BitmapCallback{
    public final String url;
    public final BitmapCallback listener;
    public final AvatarImageLoader loader;
    public final String tag;

    public BitmapRetryListener(AvatarImageLoader loader, BitmapCallback callback, String url) {
        this.loader = loader;
        this.listener = callback;
        this.url = url;
        this.tag = "";
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        if (this.listener != null) {
            this.listener.onBitmapLoaded(bitmap);
        }
    }

    @Override
    public void onFailure() {
        // The retry is given the wrapped listener, not this wrapper, so this wrapper does not
        // trigger another retry.
        loader.loadImage(this.url, this.tag, this.listener);
    }

}
