/*
 * OkHttp callback for a message's media download. A successful body is read whole and handed to
 * the data source's loadImageFromBytes with the message's media URL and key. A network error, a
 * body read error or a non-2xx status instead logs and posts onFailure through the loader's
 * mainHandler.
 */
package app.media;

import com.gartabex.data.MultiMediaMessage;
import com.gartabex.util.LogHelper;

import app.notification.NotificationHelper.BitmapCallback;

import java.io.IOException;

public final class MediaUrlDownloadCallback implements okhttp3.Callback {
    public final AvatarImageLoader loader;
    /**
     * Held as Object but cast to BitmapCallback at each use, so it must be a BitmapCallback or
     * null.
     */
    public final Object callback;
    public final MultiMediaMessage message;

    public MediaUrlDownloadCallback(AvatarImageLoader loader, Object callback, MultiMediaMessage message) {
        this.loader = loader;
        this.callback = callback;
        this.message = message;
    }

    public void onFailure(okhttp3.Call call, IOException iOException) {
        String logTag = this.loader.logTag;
        LogHelper.logError();
        this.loader.mainHandler.post(new Runnable() {
            public void run() {
                if (MediaUrlDownloadCallback.this.callback != null) {
                    ((BitmapCallback) MediaUrlDownloadCallback.this.callback).onFailure();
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
                // A read error takes the same path as a network failure: it logs and posts one
                // onFailure.
                onFailure(call, e);
                return;
            }
            loader.dataSource.loadImageFromBytes(this.message.getMediaUrl(), this.message.getKey(), bytes, null, null, null, (BitmapCallback) this.callback);
        } else {
            String logTag = this.loader.logTag;
            LogHelper.logInfo();
            // The body was not read on this path, so the response is closed to release its
            // connection.
            response.close();
            this.loader.mainHandler.post(new Runnable() {
                public void run() {
                    if (MediaUrlDownloadCallback.this.callback != null) {
                        ((BitmapCallback) MediaUrlDownloadCallback.this.callback).onFailure();
                    }
                }
            });
        }
    }
}
