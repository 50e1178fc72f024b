/*
 * Background runnable that stores image bytes in the "Images" folder through ImageCache.saveFile.
 * When imagePath is non-empty, FileCipher first decrypts the bytes with that field as the key. The
 * result is posted to the main looper: callback.onSuccess with the written File, or onFailure when
 * decryption or writing failed. It must run off the main thread because saveFile throws there.
 */
package app.media;

import android.os.Handler;

import app.ads4.FileCipher;
import callbacks.GifLoadCallback;
import com.gartabex.util.LogHelper;

import java.io.File;

public final class ImageSaveTask
  implements Runnable
{
  public final ImageCache imageCache;
  public final String imagePath;
  public final byte[] imageBytes;
  public final String fileName;
  public final GifLoadCallback callback;

  public ImageSaveTask(ImageCache imageCache, String imagePath, byte[] imageBytes, String fileName, GifLoadCallback callback)
  {
    this.imageCache = imageCache;
    this.imagePath = imagePath;
    this.imageBytes = imageBytes;
    this.fileName = fileName;
    this.callback = callback;
  }

  @Override
  public final void run()
  {
    // Single slot read by the posted Runnable; null means failure.
    final File[] outputs = new File[1];
    byte[] fileData = null;
    try {
      if ((this.imagePath != null) && (this.imagePath.length() > 0)) {
        fileData = FileCipher.decrypt(this.imagePath, this.imageBytes);
      } else {
        fileData = this.imageBytes;
      }
    } catch (OutOfMemoryError e) {
      LogHelper.logInfo();
    } catch (Exception e) {
      LogHelper.logError();
    }
    if (fileData != null) {
      LogHelper.logDebug();
      outputs[0]=(ImageCache.saveFile(this.imageCache, this.fileName, fileData, "Images"));
    }

    new Handler(this.imageCache.context.getMainLooper()).post(new Runnable() {
      @Override
      public final void run() {
        File savedFile = outputs[0];
        if (ImageSaveTask.this.callback != null)
          if (savedFile != null)                         ImageSaveTask.this.callback.onSuccess(savedFile);
          else
            ImageSaveTask.this.callback.onFailure();
      }
    });
  }
}
