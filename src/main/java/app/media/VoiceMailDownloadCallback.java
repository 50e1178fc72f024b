/*
 * OkHttp callback that stores a downloaded voicemail recording. A successful body is passed to the
 * data source's saveAudio, keyed by the cache key and the call log's key, with the
 * AudioDownloadCallback for the result. A network error, a body read error or a non-2xx status
 * logs and posts onFailure through the loader's mainHandler.
 */
package app.media;

import com.gartabex.data.VoiceMailCallLog;
import com.gartabex.util.LogHelper;

import callbacks.AudioDownloadCallback;

import java.io.IOException;

public final class VoiceMailDownloadCallback implements okhttp3.Callback {
    public final AudioDownloadCallback callback;
    public final String cacheKey;
    public final VoiceMailCallLog callLog;
    public final AvatarImageLoader loader;

    public VoiceMailDownloadCallback(AvatarImageLoader loader, AudioDownloadCallback callback, String cacheKey, VoiceMailCallLog callLog) {
        this.loader = loader;
        this.callback = callback;
        this.cacheKey = cacheKey;
        this.callLog = callLog;
    }

    /**
     * onResponse also calls this directly when reading the body fails, so both errors share one
     * log entry and one report.
     */
    public void onFailure(okhttp3.Call call, IOException iOException) {
        String logTag = this.loader.logTag;
        LogHelper.logError();
        this.loader.mainHandler.post(new Runnable() {
            public void run() {
                if (VoiceMailDownloadCallback.this.callback != null) {
                    VoiceMailDownloadCallback.this.callback.onFailure();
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
            loader.dataSource.saveAudio(this.cacheKey, this.callLog.getKey(), bytes, this.callback);
            return;
        }
        // The unread response is closed before logging and notifying, so its connection is
        // released first.
        response.close();
        String logTag = this.loader.logTag;
        LogHelper.logInfo();
        this.loader.mainHandler.post(new Runnable() {
            public void run() {
                if (VoiceMailDownloadCallback.this.callback != null) {
                    VoiceMailDownloadCallback.this.callback.onFailure();
                }
            }
        });
    }
}
