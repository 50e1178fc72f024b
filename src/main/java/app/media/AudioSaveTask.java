/*
 * Runs off the main thread to turn downloaded audio bytes into a file. When cipherKey is
 * non-empty, FileCipher first decrypts the bytes; then ImageCache.saveFile writes them into the
 * "Audio" subfolder under a name derived from fileName. The outcome is posted to the main looper
 * of the cache's context, where the callback gets either the file name and absolute path or a
 * failure. saveFile throws on the main thread, so the task must be run by an executor, as
 * ImageCache.saveAudio does.
 */
package app.media;

import android.os.Handler;

import app.ads4.FileCipher;
import callbacks.AudioDownloadCallback;
import com.gartabex.util.LogHelper;

import java.io.File;

public final class AudioSaveTask implements Runnable {
    public final ImageCache audioCache;
    public final String cipherKey;
    public final byte[] audioBytes;
    public final String fileName;
    public final AudioDownloadCallback callback;

    public AudioSaveTask(ImageCache audioCache, String cipherKey, byte[] audioBytes, String fileName, AudioDownloadCallback callback) {
        this.audioCache = audioCache;
        this.cipherKey = cipherKey;
        this.audioBytes = audioBytes;
        this.fileName = fileName;
        this.callback = callback;
    }

    @Override
    public final void run() {
        LogHelper.logDebug();
        // One-element array so the posted Runnable can read the file written here; it stays null
        // when decryption or the write fails.
        final File[] outputs = new File[1];
        byte[] fileData;
        try {
            if ((this.cipherKey != null) && (this.cipherKey.length() > 0)) {
                fileData = FileCipher.decrypt(this.cipherKey, this.audioBytes);
            } else {
                fileData = this.audioBytes;
            }
        } catch (OutOfMemoryError e) {
            LogHelper.logInfo();
            fileData = null;
        } catch (Exception e) {
            LogHelper.logError();
            fileData = null;
        }
        LogHelper.logDebug();
        if (fileData != null) {
            outputs[0] = ImageCache.saveFile(this.audioCache, this.fileName, fileData, "Audio");
        }
        new Handler(this.audioCache.context.getMainLooper()).post(new Runnable() {
            @Override
            public final void run() {
                File savedFile = outputs[0];
                if (AudioSaveTask.this.callback != null) {
                    if (savedFile != null)
                        AudioSaveTask.this.callback.onDownloaded(AudioSaveTask.this.fileName, savedFile.getAbsolutePath());
                    else
                        AudioSaveTask.this.callback.onFailure();
                }
            }
        });
    }
}
