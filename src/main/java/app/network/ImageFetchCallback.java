/*
 * An OkHttp callback for one image download. On a 2xx response it reads the whole body and hands
 * the bytes to the ImageCache together with the request's url, cache key, placeholder and weak
 * references. On a transport failure or a non-2xx status it logs and posts an error notifier to
 * ImageLoader's main handler. The listener is held weakly, so if it has been collected nothing is
 * reported.
 */
package app.network;

import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import callbacks.ImageCallback;
import app.media.ImageCache;

import com.gartabex.util.LogHelper;

public final class ImageFetchCallback implements Callback {
    public final String url;
    public final String cacheKey;
    public final Drawable placeholder;
    public final WeakReference imageViewRef;
    public final WeakReference listenerRef;
    public final ImageCache loader;

    public ImageFetchCallback(WeakReference listenerRef, ImageCache loader, String url,
                              String cacheKey, Drawable placeholder, WeakReference imageViewRef) {
        this.listenerRef = listenerRef;
        this.loader = loader;
        this.url = url;
        this.cacheKey = cacheKey;
        this.placeholder = placeholder;
        this.imageViewRef = imageViewRef;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        String tag = ImageLoader.TAG;
        LogHelper.logError();
        // The listener is resolved here on the network thread, so the posted notifier keeps it
        // strongly reachable until it runs.
        final ImageCallback listener = (ImageCallback) listenerRef.get();
        if (listener != null) {
            ImageLoader.mainHandler.post(new FailureNotifier(listener));
        }
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful()) {
            byte[] data;
            // A failed body read is reported through onFailure, so the listener gets the same
            // onError as for a network error.
            try {
                data = response.body().bytes();
            } catch (IOException e) {
                onFailure(call, e);
                return;
            }
            loader.loadImageFromBytes(url, cacheKey, data, placeholder, imageViewRef, listenerRef, null);
        } else {
            String tag = ImageLoader.TAG;
            response.toString();
            LogHelper.logInfo();
            // Reads and drops the error body, which consumes the stream.
            response.body().string();
            LogHelper.logInfo();
            Objects.toString(call.request().headers());
            LogHelper.logInfo();
            final ImageCallback listener = (ImageCallback) listenerRef.get();
            if (listener != null) {
                ImageLoader.mainHandler.post(new ErrorResponseNotifier(listener));
            }
        }
    }
}
