/*
 * OkHttp callback for a message's video download. A successful body is read whole, and a
 * VideoSaveTask runs on the data source's executor with the message key, bytes, cache key and
 * MediaDownloadCallback. A network error, a body read error or a non-2xx status posts onFailure
 * through the loader's mainHandler.
 */
package app.media;

import com.gartabex.data.MultiMediaMessage;

import java.io.IOException;

import callbacks.MediaDownloadCallback;

public final class VideoDownloadCallback implements okhttp3.Callback {
    public final AvatarImageLoader loader;
    public final MediaDownloadCallback callback;
    public final String cacheKey;
    public final MultiMediaMessage message;

    public VideoDownloadCallback(AvatarImageLoader loader, MediaDownloadCallback callback, String cacheKey, MultiMediaMessage message) {
        this.loader = loader;
        this.callback = callback;
        this.cacheKey = cacheKey;
        this.message = message;
    }

    /**
     * The callback may be null, and the post only delivers when it is set. It runs on the
     * handler's thread rather than OkHttp's.
     */
    public void onFailure(okhttp3.Call call, IOException iOException) {
        this.loader.mainHandler.post(new Runnable() {
            public void run() {
                if (VideoDownloadCallback.this.callback != null) {
                    VideoDownloadCallback.this.callback.onFailure();
                }
            }
        });
    }

    public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
        if (response.isSuccessful()) {
            byte[] bytes;
            try {
                bytes = response.body().bytes();
            } catch (IOException e) {
                onFailure(call, e);
                return;
            }
            loader.dataSource.executor.execute(new VideoSaveTask(loader.dataSource, this.message.getKey(), bytes, this.cacheKey, this.callback));
            return;
        }
        // Only the unread error response needs closing here; bytes() already closed the success
        // body.
        response.close();
        this.loader.mainHandler.post(new Runnable() {
            public void run() {
                if (VideoDownloadCallback.this.callback != null) {
                    VideoDownloadCallback.this.callback.onFailure();
                }
            }
        });
    }
}
