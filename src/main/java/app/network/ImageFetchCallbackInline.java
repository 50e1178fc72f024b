/*
 * Same download flow as ImageFetchCallback, but each error runnable resolves the weak listener
 * reference only when it runs on the main handler. If the listener is collected before that
 * moment, the error is dropped. On success it also closes the response body after handing the
 * bytes to the ImageCache. Transport failures, unreadable bodies and non-2xx statuses all end in
 * onError.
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

public final class ImageFetchCallbackInline implements Callback {
    public final String url;
    public final String cacheKey;
    public final Drawable placeholder;
    public final WeakReference imageViewRef;
    public final WeakReference listenerRef;
    public final ImageCache loader;

    public ImageFetchCallbackInline(WeakReference listenerRef, ImageCache loader, String url,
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
        // No strong reference to the listener is taken on the network thread; the lookup happens
        // inside the runnable.
        ImageLoader.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                final ImageCallback listener = (ImageCallback) listenerRef.get();
                if (listener != null) listener.onError();
            }
        });
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful()) {
            byte[] data;
            try {
                // bytes() loads the entire body into memory before decoding.
                data = response.body().bytes();
            } catch (IOException e) {
                onFailure(call, e);
                return;
            }
            loader.loadImageFromBytes(url, cacheKey, data, placeholder, imageViewRef, listenerRef, null);
            // Runs only after loadImageFromBytes returns; if that call throws, this close is
            // skipped.
            response.body().close();
        } else {
            String tag = ImageLoader.TAG;
            response.toString();
            LogHelper.logInfo();
            // Consumes the error body so its contents can be logged.
            response.body().string();
            LogHelper.logInfo();
            Objects.toString(call.request().headers());
            LogHelper.logInfo();
            ImageLoader.mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    final ImageCallback listener = (ImageCallback) listenerRef.get();
                    if (listener != null) listener.onError();
                }
            });
        }
    }
}
