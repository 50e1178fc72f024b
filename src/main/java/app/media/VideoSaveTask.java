package app.media;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;

import app.ads4.FileCipher;
import callbacks.MediaDownloadCallback;
import com.gartabex.util.LogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the video under "Videos", writes a PNG poster next to it, and reports both files on the
 * main thread.
 */
public final class VideoSaveTask implements Runnable {
    public final ImageCache videoCache;
    public final String videoPath;
    public final byte[] videoBytes;
    public final String videoName;
    public final MediaDownloadCallback callback;

    public VideoSaveTask(ImageCache videoCache, String videoPath, byte[] videoBytes, String videoName, MediaDownloadCallback callback) {
        this.videoCache = videoCache;
        this.videoPath = videoPath;
        this.videoBytes = videoBytes;
        this.videoName = videoName;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Slot 0 holds the saved video and slot 1 holds its poster file.
        final File[] arrayOfFile = new File[2];
        String str1 = null;
        byte[] arrayOfByte = null;
        try {
            if ((this.videoPath != null) && (this.videoPath.length() > 0)) {
                arrayOfByte = FileCipher.decrypt(this.videoPath, this.videoBytes);
            } else {
                arrayOfByte = this.videoBytes;
            }
        } catch (OutOfMemoryError localOutOfMemoryError) {
            LogHelper.logInfo();
        } catch (Exception localException) {
            LogHelper.logError();
        }
        if (arrayOfByte != null) {
            LogHelper.logDebug();
            arrayOfFile[0] = ImageCache.saveFile(this.videoCache, this.videoName, arrayOfByte, "Videos");
            String str2 = arrayOfFile[0] != null ? arrayOfFile[0].getPath() : null;
            if (str2 != null) {
                // The poster sits beside the video, for example ".../clip.mp4" becomes
                // ".../clip.mp4-poster".
                str1 = str2 + "-poster";
            }
            arrayOfFile[1] = (str1 != null ? new File(str1) : null);
            FileOutputStream localFileOutputStream = null;
            try {
                Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(str2, 2);
                int height = thumbnail.getHeight();
                int width = thumbnail.getWidth();
                // Scale so the longer side becomes 512 pixels
                float f = 512.0F / (height > width ? height : width);
                Bitmap bitmap = Bitmap.createScaledBitmap(thumbnail, (int) (width * f), (int) (height * f), false);
                // The full-size thumbnail is freed once the scaled copy exists.
                thumbnail.recycle();
                localFileOutputStream = new FileOutputStream(arrayOfFile[1]);
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, localFileOutputStream);
            } catch (Exception localException1) {
                LogHelper.logError();
            } finally {
                if (localFileOutputStream != null) {
                    try {
                        localFileOutputStream.close();
                    } catch (IOException localIOException2) {
                        LogHelper.logError();
                    }
                }
            }
        }
        new Handler(this.videoCache.context.getMainLooper()).post(new Runnable() {
            @Override
            public final void run() {
                File localObject1 = arrayOfFile[0];
                Object localObject2 = arrayOfFile[1];
                if (VideoSaveTask.this.callback != null) {
                    // Success depends only on the video file. The poster may be null or may never
                    // have been written.
                    if (localObject1 != null) {                                           VideoSaveTask.this.callback.onDownloaded(localObject1, (File) localObject2);
                    } else {                                           VideoSaveTask.this.callback.onFailure();
                    }
                }
            }
        });
    }
}
