/*
 * Background runnable that writes video bytes to the "Videos" folder through ImageCache.saveFile.
 * When videoPath is non-empty, FileCipher first decrypts the bytes with that field as the key.
 * After a successful write it takes a thumbnail of the saved video, scales it and stores it as a
 * PNG beside the video, with "-poster" added to the path. Both files are then posted to the main
 * looper: callback.onDownloaded with the video and poster, or onFailure when no video file was
 * written. It must run off the main thread, since saveFile throws there.
 */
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
        // Slot 0 holds the video file and slot 1 the poster; both stay null when the bytes could
        // not be obtained.
        final File[] outputs = new File[2];
        String posterPath = null;
        byte[] videoData = null;
        try {
            if ((this.videoPath != null) && (this.videoPath.length() > 0)) {
                videoData = FileCipher.decrypt(this.videoPath, this.videoBytes);
            } else {
                videoData = this.videoBytes;
            }
        } catch (OutOfMemoryError e) {
            LogHelper.logInfo();
        } catch (Exception e) {
            LogHelper.logError();
        }
        if (videoData != null) {
            LogHelper.logDebug();
            outputs[0] = ImageCache.saveFile(this.videoCache, this.videoName, videoData, "Videos");
            String videoFilePath = outputs[0] != null ? outputs[0].getPath() : null;
            if (videoFilePath != null) {
                posterPath = videoFilePath + "-poster";
            }
            // The poster File is set before the thumbnail is made, so the callback receives it
            // even when creating or writing the thumbnail fails; it may then not exist on disk.
            outputs[1] = (posterPath != null ? new File(posterPath) : null);
            FileOutputStream posterStream = null;
            try {
                Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(videoFilePath, 2);
                int height = thumbnail.getHeight();
                int width = thumbnail.getWidth();
                // Scale so the longer side becomes 512 pixels
                float f = 512.0F / (height > width ? height : width);
                // Example: a 1920x1080 frame gives f = 512/1920, so the result is 512x288; a
                // smaller frame is scaled up the same way, and the casts drop any fraction.
                Bitmap bitmap = Bitmap.createScaledBitmap(thumbnail, (int) (width * f), (int) (height * f), false);
                thumbnail.recycle();
                posterStream = new FileOutputStream(outputs[1]);
                // PNG is lossless, so the quality value of 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, posterStream);
            } catch (Exception e) {
                LogHelper.logError();
            } finally {
                if (posterStream != null) {
                    try {
                        posterStream.close();
                    } catch (IOException e) {
                        LogHelper.logError();
                    }
                }
            }
        }
        new Handler(this.videoCache.context.getMainLooper()).post(new Runnable() {
            @Override
            public final void run() {
                File videoFile = outputs[0];
                File posterFile = outputs[1];
                if (VideoSaveTask.this.callback != null) {
                    if (videoFile != null) {                                           VideoSaveTask.this.callback.onDownloaded(videoFile, posterFile);
                    } else {                                           VideoSaveTask.this.callback.onFailure();
                    }
                }
            }
        });
    }
}
