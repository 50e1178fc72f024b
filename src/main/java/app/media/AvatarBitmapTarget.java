/*
 * Picasso Target that hands an avatar bitmap, or a failure, to an ImageLoaderListener together
 * with the caller's tag. The owning AvatarImageLoader keeps the target in its targets collection
 * while the load runs. Each outcome removes it from there and posts the listener call through the
 * loader's mainHandler, so the listener runs on that handler's thread.
 */
package app.media;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import com.gartabex.multimedia.ImageLoaderListener;

public final class AvatarBitmapTarget implements Target {
    public final ImageLoaderListener callback;
    public final Object tag;
    public final AvatarImageLoader loader;

    public AvatarBitmapTarget(AvatarImageLoader loader, ImageLoaderListener callback, Object tag) {
        this.loader = loader;
        this.callback = callback;
        this.tag = tag;
    }

    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
        // Picasso holds targets only weakly. Dropping this entry lets the target be collected once
        // the load has ended.
        this.loader.targets.remove(this);
        this.loader.mainHandler.post(new Runnable() {
            public void run() {
                // A null bitmap is reported as a failure with code -1.
                if (bitmap != null) {
                    AvatarBitmapTarget.this.callback.onGetAvatarBitmapSuccess(bitmap, AvatarBitmapTarget.this.tag);
                } else {
                    AvatarBitmapTarget.this.callback.onGetAvatarBitmapFailed(-1, AvatarBitmapTarget.this.tag);
                }
            }
        });
    }

    public void onBitmapFailed(Exception e, Drawable drawable) {
        this.loader.targets.remove(this);
        this.loader.mainHandler.post(new Runnable() {
            public void run() {
                AvatarBitmapTarget.this.callback.onGetAvatarBitmapFailed(-1, AvatarBitmapTarget.this.tag);
            }
        });
    }

    public void onPrepareLoad(Drawable drawable) {
    }
}
