/*
 * OkHttp callback for an image download. A successful body is read into memory and passed, with
 * the cache key and GifLoadCallback, to an ImageSaveTask on the data source's executor. A network
 * error, a body read error or a non-2xx status instead posts onFailure through the loader's
 * mainHandler.
 */
package app.media;

import callbacks.GifLoadCallback;

import java.io.IOException;

public final class ImageDownloadCallback implements okhttp3.Callback {
    public final AvatarImageLoader loader;
    public final GifLoadCallback callback;
    public final String cacheKey;

    public ImageDownloadCallback(AvatarImageLoader loader, GifLoadCallback callback, String cacheKey) {
        this.loader = loader;
        this.callback = callback;
        this.cacheKey = cacheKey;
    }

    /**
     * A null callback means failures are dropped. Posting moves the call off OkHttp's callback
     * thread.
     */
    public void onFailure(okhttp3.Call call, IOException iOException) {
        this.loader.mainHandler.post(new Runnable() {
            public void run() {
                if (ImageDownloadCallback.this.callback != null) {
                    ImageDownloadCallback.this.callback.onFailure();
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
            // Saving is handed to the data source's executor rather than done on OkHttp's callback
            // thread.
            loader.dataSource.executor.execute(new ImageSaveTask(loader.dataSource, null, bytes, this.cacheKey, this.callback));
            return;
        }
        response.body().close();
        this.loader.mainHandler.post(new Runnable() {
            public void run() {
                if (ImageDownloadCallback.this.callback != null) {
                    ImageDownloadCallback.this.callback.onFailure();
                }
            }
        });
    }
}
