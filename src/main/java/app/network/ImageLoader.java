package app.network;

import android.os.Handler;
import android.os.Looper;

/**
 * What the image download callbacks share: their log tag and the main-thread handler they post
 * results to.
 */
public final class ImageLoader {
    public static final String TAG = "ImageLoader";
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageLoader() {
    }
}
