/*
 * Receives the OkHttp response for a multimedia message's media download. It passes the body
 * bytes, with the message's key and media URL, to an ImageSaveTask run on the image cache's
 * executor. A network error, a non-2xx status and a failed body read each post callback.onFailure
 * to the loader's main Handler when callback is not null.
 */
package app.media;

import com.gartabex.data.MultiMediaMessage;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import callbacks.GifLoadCallback;

public final class MediaDownloadCallback implements Callback {

        /**
         * Used for its mainHandler and for dataSource, the cache the bytes are saved through.
         */
        public final AvatarImageLoader owner;
        public final GifLoadCallback callback;
        public final MultiMediaMessage message;

        public MediaDownloadCallback(AvatarImageLoader owner, GifLoadCallback callback, MultiMediaMessage message) {
            this.owner = owner;
            this.callback = callback;
            this.message = message;
        }

        @Override
        public final void onFailure(Call call, IOException e) {
            owner.mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            });
        }

        @Override
        public final void onResponse(Call call, Response response) throws IOException {
            if (response.isSuccessful()) {
                ImageCache cache = owner.dataSource;
                String url = message.getMediaUrl();
                String key = message.getKey();
                byte[] bytes;
                try {
                    bytes = response.body().bytes();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                // The save runs on the cache's executor, not on this OkHttp thread. The callback
                // is handed on and is not called here on success.
                cache.executor.execute(new ImageSaveTask(cache, key, bytes, url, callback));
            } else {
                response.close();
                owner.mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                });
            }
        }
    }
