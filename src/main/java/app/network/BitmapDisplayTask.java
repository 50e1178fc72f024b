package app.network;

import android.graphics.Bitmap;
import android.widget.ImageView;

import callbacks.ImageCallback;

/**
 * Runnable to display a Bitmap on the UI thread.
 */
public final class BitmapDisplayTask implements Runnable {

    public final ImageView imageView;
    public final Bitmap bitmap;
    public final Object callback; // an ImageCallback, notified on success

    public BitmapDisplayTask(ImageView imageView, Bitmap bitmap, Object callback) {
        this.imageView = imageView;
        this.bitmap = bitmap;
        this.callback = callback;
    }

    /**
     * Touches the view, so it must run on the UI thread. A non-null callback that is not an
     * ImageCallback makes the cast throw.
     */
    @Override
    public final void run() {
        imageView.setImageBitmap(bitmap);
        if (callback != null) {
            ((ImageCallback) callback).onSuccess();
        }
    }
}
