/*
 * OkHttp callback that stores a message's downloaded audio. On success, the body bytes go to the
 * data source's saveAudio under the cache key and message key, with the AudioDownloadCallback. A
 * network error, a body read error or a non-2xx status logs and posts onFailure through the
 * loader's mainHandler.
 */
package app.media;

import com.gartabex.data.MultiMediaMessage;
import com.gartabex.util.LogHelper;

import callbacks.AudioDownloadCallback;

import java.io.IOException;

public final class MessageAttachmentCallback implements okhttp3.Callback {
    public final AudioDownloadCallback callback;
    public final String cacheKey;
    public final AvatarImageLoader loader;
    public final MultiMediaMessage message;

    /**
     * Runs on OkHttp's callback thread; the post moves the callback to the handler's thread. With
     * a null callback, the failure is only logged.
     */
    public void onFailure(okhttp3.Call call, IOException iOException) {
        String logTag = this.loader.logTag;
        LogHelper.logError();
        this.loader.mainHandler.post(new Runnable() {
            public void run() {
                if (MessageAttachmentCallback.this.callback != null) {
                    MessageAttachmentCallback.this.callback.onFailure();
                }
            }
        });
    }

    public MessageAttachmentCallback(AvatarImageLoader loader, AudioDownloadCallback callback, String cacheKey, MultiMediaMessage message) {
        this.loader = loader;
        this.callback = callback;
        this.cacheKey = cacheKey;
        this.message = message;
    }

    public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
        if (response.isSuccessful()) {
            byte[] bytes;
            try {
                // Reading the whole body with bytes() also closes it, which is why only the error
                // branch closes the response.
                bytes = response.body().bytes();
            } catch (IOException e) {
                onFailure(call, e);
                return;
            }
            loader.dataSource.saveAudio(this.cacheKey, this.message.getKey(), bytes, this.callback);
            return;
        }
        String logTag = this.loader.logTag;
        LogHelper.logInfo();
        response.close();
        this.loader.mainHandler.post(new Runnable() {
            public void run() {
                if (MessageAttachmentCallback.this.callback != null) {
                    MessageAttachmentCallback.this.callback.onFailure();
                }
            }
        });
    }
}
