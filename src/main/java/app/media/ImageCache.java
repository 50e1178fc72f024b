/*
 * Keeps media on disk and in memory: decoded bitmaps are held weakly by URL, files are written to
 * and found in per-type folders, and resolved file paths are remembered by cache name. The
 * constructor starts a single-thread executor and an AsyncTask that prepares the Images, Audio,
 * Sticker, Emojitones and Videos folders. The directory fields stay null until that task's
 * onPostExecute sets them on the main thread and trims four of them to the size limit. Decoding,
 * decryption and writes submitted here run one at a time on the executor, and decoded bitmaps
 * reach the UI through a Handler on the main looper.
 */
package app.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import app.ads4.FileCipher;
import app.ads4.MediaUtils;
import callbacks.AudioDownloadCallback;
import callbacks.ImageCallback;
import app.elretec.api.ImageLoadListener;
import app.notification.NotificationHelper;
import app.services.ConnectivityListener;
import app.settings.SettingsStore;
import com.gartabex.util.LogHelper;
import com.gartabex.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ImageCache implements ImageLoadListener, ConnectivityListener {
    public static final int logTag = 0;
    /**
     * 100 MiB (104857600 bytes); trimCache deletes from a folder until the summed file sizes are
     * at or below this.
     */
    private static final long MAX_DISK_CACHE_FILES_SIZE_IN_BYTES = 104857600;
    public final Context context;
    /**
     * Single thread, so tasks submitted by loadImage, loadImageFromBytes and saveAudio run one
     * after another in the order given.
     */
    public final ExecutorService executor;
    public final SettingsStore callback;
    @Nullable
    public File pictureDirectory;
    @Nullable
    public File videoDirectory;
    @Nullable
    public File audioDirectory;
    @Nullable
    public File stickerDirectory;
    @Nullable
    public File elretecDirectory;
    /**
     * Maps a cache file name from FileCipher.toFileName to the absolute path found by resolvePath;
     * an entry is reused only while that file still exists, and removeFile drops it.
     */
    public final HashMap<String, String> resolvedPaths = new HashMap();
    /**
     * Bitmaps keyed by the original URL, held weakly so the garbage collector can reclaim them;
     * every read and write is synchronized on the map because the executor thread writes it.
     */
    public final HashMap<String, WeakReference<Bitmap>> bitmapCache = new HashMap();

    public ImageCache(Context context, SettingsStore callback) {
        this.context = context;
        this.callback = callback;
        // The AsyncTask starts right after this, so the folder fields are still null when the
        // constructor returns.
        this.executor = Executors.newSingleThreadExecutor();
        (new DirectoryInitTask()).execute(new Void[0]);
    }

    /**
     * Sums the sizes of every entry in the folder, sorts the entries with LastModifiedComparator
     * and deletes them in that order until the total is within the limit or the entries run out. A
     * size is subtracted only when delete succeeds, so a file that cannot be removed keeps
     * counting. Example: three 40 MiB files total 120 MiB; deleting the first leaves 80 MiB and
     * the loop stops.
     */
    public static void trimCache(ImageCache cache, File directory) {
        if (directory != null) {
            File[] arrayOfFile = directory.listFiles();
            if (arrayOfFile != null && arrayOfFile.length > 0) {
                int i = 0;
                Arrays.sort(arrayOfFile, new LastModifiedComparator());
                long total = 0;
                for (File localFile : arrayOfFile) {
                    total = localFile.length() + total;
                }
                long l1 = total;
                // Delete files in sorted order until the total fits under the limit
                while (l1 > MAX_DISK_CACHE_FILES_SIZE_IN_BYTES && i < arrayOfFile.length) {
                    if (arrayOfFile.length > 0 && i < arrayOfFile.length && arrayOfFile[i].exists()) {
                        long l2 = arrayOfFile[i].length();
                        if (arrayOfFile[i].delete())
                            l1 -= l2;
                    }
                    i += 1;
                }
            }
        }
    }

    /**
     * Posts a BitmapApplyTask to the main looper. It carries the bitmap, which is null when
     * decoding failed, with the placeholder, the weak view and callback references and the bitmap
     * callback.
     */
    public static void postResult(ImageCache cache, Bitmap bitmap, Drawable placeholder, WeakReference<ImageView> viewRef, WeakReference<ImageCallback> callbackRef, NotificationHelper.BitmapCallback bitmapCallback) {
        new Handler(cache.context.getMainLooper()).post(new BitmapApplyTask(viewRef, callbackRef, bitmap, placeholder, bitmapCallback));
    }

    /**
     * Writes the bytes to a file named by FileCipher.toFileName(), in the location that
     * MediaUtils picks for the given subfolder. Returns the file, or null if an IOException
     * occurred.
     */
    public static File saveFile(ImageCache cache, String url, byte[] bytes, String subfolder) {
        // Writing on the UI thread throws, so callers must run this from a worker thread such as
        // the executor.
        if (Looper.getMainLooper() == Looper.myLooper())
            throw new IllegalArgumentException("Don't even think of calling this on the main thread");
        File localFile = null;
        FileOutputStream localFileOutputStream = null;
        try {
            // MediaUtils resolves the target Uri from the cache name and subfolder; only its path
            // is used, and opening the stream overwrites any existing file of that name.
            Uri localUri = MediaUtils.getFileUri(cache.context, FileCipher.toFileName(url), subfolder);
            localFile = new File(localUri.getPath());
            localFileOutputStream = new FileOutputStream(localFile);
            localFileOutputStream.write(bytes);
            localFileOutputStream.flush();
            localFileOutputStream.close();
        } catch (IOException localIOException) {
            LogHelper.logError();
            // A failed write returns null, which the save tasks turn into onFailure.
            localFile = null;
        } finally {
            if (localFileOutputStream != null) {
                try {
                    localFileOutputStream.close();
                } catch (IOException localIOException2) {
                    LogHelper.logError();
                }
            }
        }
        return localFile;
    }

    /**
     * Turns a URL into the absolute path of its cached file, using the name FileCipher.toFileName
     * gives. It searches the picture, audio and video folders in that order, matching names
     * without regard to case. A remembered path is returned only if its file still exists;
     * otherwise the folders are scanned again and the new hit is remembered. Returns an empty
     * string when no folder holds the file, and that miss is not stored, so the next call scans
     * again.
     */
    public final String resolvePath(String url) {
        String str = FileCipher.toFileName(url);
        if ((this.resolvedPaths.containsKey(str)) && (new File(this.resolvedPaths.get(str)).exists()))
            return this.resolvedPaths.get(str);
        if (containsFile(this.pictureDirectory, str)) {
            // containsFile has just matched this name, so the loop below finds the file; the empty
            // default remains only if the listing changed in between.
            String localObject = "";
            File[] arrayOfFile = null;
            if (this.pictureDirectory != null)
                arrayOfFile = this.pictureDirectory.listFiles();
            if (arrayOfFile != null) {
                int i = arrayOfFile.length;
                for (int j = 0; j < i; j++) {
                    File localFile = arrayOfFile[j];
                    if (localFile.getName().equalsIgnoreCase(str)) {
                        localObject = localFile.getAbsolutePath();
                        break;
                    }
                }
            }
            this.resolvedPaths.put(str, localObject);
            return localObject;
        }
        if (containsFile(this.audioDirectory, str)) {
            String localObject = "";
            File[] arrayOfFile = null;
            if (this.audioDirectory != null)
                arrayOfFile = this.audioDirectory.listFiles();
            if (arrayOfFile != null) {
                int i = arrayOfFile.length;
                for (int j = 0; j < i; j++) {
                    File localFile = arrayOfFile[j];
                    if (localFile.getName().equalsIgnoreCase(str)) {
                        localObject = localFile.getAbsolutePath();
                        break;
                    }
                }
            }
            this.resolvedPaths.put(str, localObject);
            return localObject;
        }
        if (containsFile(this.videoDirectory, str)) {
            String localObject = "";
            File[] arrayOfFile = null;
            if (this.videoDirectory != null)
                arrayOfFile = this.videoDirectory.listFiles();
            if (arrayOfFile != null) {
                int i = arrayOfFile.length;
                for (int j = 0; j < i; j++) {
                    File localFile = arrayOfFile[j];
                    if (localFile.getName().equalsIgnoreCase(str)) {
                        localObject = localFile.getAbsolutePath();
                        break;
                    }
                }
            }
            this.resolvedPaths.put(str, localObject);
            return localObject;
        }
        return "";
    }

    public final void loadImage(String url, String path, ImageView imageView, ImageCallback listener, NotificationHelper.BitmapCallback bitmapCallback) {
        // Color 0 is fully transparent in ARGB, so the view is blanked while decoding runs;
        // posting it keeps the view change on the UI thread whichever thread calls this.
        Drawable localRunnable = new ColorDrawable(0);
        if (imageView != null)
            new Handler(this.context.getMainLooper()).post(new DrawableSetter(imageView, localRunnable));
        // Weak references let the view and listener be collected while the task waits in the
        // queue; bitmapCallback is held strongly.
        WeakReference<ImageView> localWeakReference1 = new WeakReference(imageView);
        WeakReference<ImageCallback> localWeakReference2 = new WeakReference(listener);
        this.executor.execute(new Runnable() {
            @Override
            public final void run() {
                Bitmap localObject = null;
                try {
                    // Decodes from the given path. An OutOfMemoryError leaves the
                    // bitmap null, and that null result is still posted so the callback always
                    // fires.
                    localObject = MediaUtils.decodeSampledBitmap(ImageCache.this.context, null, path);
                } catch (OutOfMemoryError localOutOfMemoryError) {
                    LogHelper.logInfo();
                }
                // Only successful decodes go into bitmapCache.
                if (localObject != null)
                    synchronized (ImageCache.this.bitmapCache) {
                        ImageCache.this.bitmapCache.put(url, new WeakReference(localObject));
                    }
                ImageCache.postResult(ImageCache.this, localObject, localRunnable, localWeakReference1, localWeakReference2, bitmapCallback);
            }
        });
    }

    /**
     * Removes the picture, sticker, audio and Emojitones folders with their contents; the video
     * folder is left in place and the fields keep their File values.
     */
    @Override
    public final void destroy() {
        deleteRecursively(this.pictureDirectory);
        deleteRecursively(this.stickerDirectory);
        deleteRecursively(this.audioDirectory);
        deleteRecursively(this.elretecDirectory);
    }

    /**
     * Deletes the file that resolvePath last recorded for this URL and forgets the entry. A URL
     * never resolved, or recorded with an empty path, leaves the disk untouched.
     */
    public final void removeFile(String url) {
        String str = FileCipher.toFileName(url);
        if (!StringUtils.isEmpty(this.resolvedPaths.get(str))) {
            if (new File(this.resolvedPaths.get(str)).exists())
                new File(this.resolvedPaths.get(str)).delete();
            this.resolvedPaths.remove(str);
        }
    }

    /**
     * Deletes depth-first so a folder is empty when its own delete runs, since File.delete fails
     * on a non-empty directory. Each entry is first renamed to its path plus the current time in
     * milliseconds, and the renamed path is then deleted; if the rename does not happen, that
     * entry stays on disk.
     */
    public final void deleteRecursively(File file) {
        if (file != null) {
            if (file.isDirectory() && file.listFiles() != null) {
                File[] arrayOfFile = file.listFiles();
                int i = arrayOfFile.length;
                for (int j = 0; j < i; j++)
                    deleteRecursively(arrayOfFile[j]);
            }
            File localFile = new File(file.getAbsolutePath() + System.currentTimeMillis());
            file.renameTo(localFile);
            localFile.delete();
        }
    }

    /**
     * Returns the in-memory bitmap for url, or null when none was stored or it has been garbage
     * collected; a cleared reference is removed from the map along the way.
     */
    @Nullable
    public final Bitmap getCachedBitmap(String url) {
        synchronized (this.bitmapCache) {
            Bitmap localObject = null;
            WeakReference<Bitmap> localReference = this.bitmapCache.get(url);
            if (localReference != null) {
                if (((localObject = localReference.get()) == null))
                    this.bitmapCache.remove(url);
            }
            return localObject;
        }
    }

    /**
     * The downloaded .wav of an elretec in the "Audio" folder under elretecDirectory, matched by
     * the URL's cache name ignoring case; null when there is none.
     */
    @Override
    public final File findElretecAudioFile(com.gartabex.data.Elretec elretec) {
        if (elretec == null || this.elretecDirectory == null)
            return null;
        // Lists the "Audio" subfolder of the Emojitones folder; a missing subfolder gives a null
        // listing and a null result.
        File[] files = new File(this.elretecDirectory.getAbsolutePath().concat(File.separator).concat("Audio")).listFiles();
        if (files == null)
            return null;
        for (File candidate : files) {
            // The expected name is FileCipher.encode of the audio URL plus ".wav", rebuilt for
            // each candidate.
            if (candidate.getName().equalsIgnoreCase(FileCipher.encode(elretec.getAudioUrl()).concat(".wav")))
                return candidate;
        }
        return null;
    }

    /**
     * True when the folder directly holds an entry whose name equals fileName, ignoring case. A
     * null folder or a failed listing gives false, and subfolders are not searched.
     */
    public final boolean containsFile(File directory, String fileName) {
        if (directory != null) {
            File[] arrayOfFile = null;
            if (directory != null)
                arrayOfFile = directory.listFiles();
            if (arrayOfFile != null) {
                int i = arrayOfFile.length;
                for (int j = 0; j < i; j++) {
                    File localFile = arrayOfFile[j];
                    if ((localFile != null) && (localFile.getName().equalsIgnoreCase(fileName)))
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Decrypts with key when it is non-empty. Otherwise the bytes are used as they are.
     */
    public final void loadImageFromBytes(String url, String key, byte[] bytes, Drawable placeholder, WeakReference<ImageView> viewRef, WeakReference<ImageCallback> callbackRef, NotificationHelper.BitmapCallback bitmapCallback) {
        // On the executor this decrypts if needed, decodes, caches the bitmap under url, posts the
        // result, then writes the plain bytes to the "Images" folder. The write comes after
        // posting, so the view updates first. The file is written even when decoding fails, as
        // long as the bytes were obtained. A decryption exception leaves localBytes null, and then
        // nothing is saved.
        this.executor.execute(new Runnable() {
            @Override
            public final void run() {
                Bitmap localBitmap = null;
                byte[] localBytes = null;
                try {
                    if ((key != null) && (key.length() > 0)) {
                        localBytes = FileCipher.decrypt(key, bytes);
                    } else {
                        localBytes = bytes;
                    }
                    localBitmap = MediaUtils.decodeSampledBitmap(ImageCache.this.context, localBytes, null);
                } catch (OutOfMemoryError localOutOfMemoryError) {
                    LogHelper.logInfo();
                } catch (Exception localException) {
                    LogHelper.logError();
                }
                if (localBitmap != null) {
                    synchronized (ImageCache.this.bitmapCache) {
                        ImageCache.this.bitmapCache.put(url, new WeakReference(localBitmap));
                    }
                }
                ImageCache.postResult(ImageCache.this, localBitmap, placeholder, viewRef, callbackRef, bitmapCallback);
                if (localBytes != null)
                    ImageCache.saveFile(ImageCache.this, url, localBytes, "Images");
            }
        });
    }

    /**
     * Queues an AudioSaveTask on the executor, so the write happens off the main thread and the
     * callback is delivered later on the main looper.
     */
    public final void saveAudio(String fileName, String key, byte[] bytes, AudioDownloadCallback callback) {
        // AudioSaveTask takes the cipher key before the bytes and the file name.
        executor.execute(new AudioSaveTask(this, key, bytes, fileName, callback));
    }

    /**
     * Builds the media folders under the root from MediaUtils.getExternalOrCacheDir and creates
     * any that do not exist; the Emojitones folder is stored under the ELRETEC key. If anything
     * throws part-way, the map holds only the folders added before that point, and the rest read
     * as null in onPostExecute.
     */
    public final class DirectoryInitTask extends AsyncTask<Void, Void, HashMap<String, File>> {

        @Override
        public final HashMap<String, File> doInBackground(Void[] initPicturePathParams) {
            HashMap localHashMap = new HashMap();
            try {
                String str = MediaUtils.getExternalOrCacheDir(ImageCache.this.context, null).getAbsolutePath();
                Object localObject = new StringBuilder().append(str).append(File.separator).append("Images");
                localHashMap.put("com.android.gartabex.PICTURE_DIRECTORY", (localObject = new File(((StringBuilder) localObject).toString())));
                if (!((File) localObject).exists())
                    ((File) localObject).mkdirs();
                localObject = new StringBuilder().append(str).append(File.separator).append("Audio");
                localHashMap.put("com.android.gartabex.AUDIO_DIRECTORY", (localObject = new File(((StringBuilder) localObject).toString())));
                if (!((File) localObject).exists())
                    ((File) localObject).mkdirs();
                localObject = new StringBuilder().append(str).append(File.separator).append("Sticker");
                localHashMap.put("com.android.gartabex.STICKER_DIRECTORY", (localObject = new File(((StringBuilder) localObject).toString())));
                if (!((File) localObject).exists())
                    ((File) localObject).mkdirs();
                localObject = new StringBuilder().append(str).append(File.separator).append("Emojitones");
                localObject = new File(((StringBuilder) localObject).toString());
                ((File) localObject).exists();
                LogHelper.logDebug();
                localHashMap.put("com.android.gartabex.ELRETEC_DIRECTORY", localObject);
                if (!((File) localObject).exists())
                    ((File) localObject).mkdirs();
                localObject = new StringBuilder().append(str).append(File.separator).append("Videos");
                localHashMap.put("com.android.gartabex.VIDEO_DIRECTORY", (localObject = new File(((StringBuilder) localObject).toString())));
                if (!((File) localObject).exists())
                    ((File) localObject).mkdirs();
            } catch (Exception localException) {
                LogHelper.logError();
            }
            return localHashMap;
        }

        /**
         * Runs on the main thread after doInBackground, so the four trim calls run there too; the
         * Emojitones folder is not trimmed.
         */
        @Override
        public final void onPostExecute(HashMap<String, File> fileHashMap) {
            super.onPostExecute(fileHashMap);
            ImageCache.this.pictureDirectory = fileHashMap.get("com.android.gartabex.PICTURE_DIRECTORY");
            ImageCache.this.videoDirectory = fileHashMap.get("com.android.gartabex.VIDEO_DIRECTORY");
            ImageCache.this.audioDirectory = fileHashMap.get("com.android.gartabex.AUDIO_DIRECTORY");
            ImageCache.this.stickerDirectory = fileHashMap.get("com.android.gartabex.STICKER_DIRECTORY");
            ImageCache.this.elretecDirectory = fileHashMap.get("com.android.gartabex.ELRETEC_DIRECTORY");
            ImageCache.trimCache(ImageCache.this, ImageCache.this.pictureDirectory);
            ImageCache.trimCache(ImageCache.this, ImageCache.this.videoDirectory);
            ImageCache.trimCache(ImageCache.this, ImageCache.this.audioDirectory);
            ImageCache.trimCache(ImageCache.this, ImageCache.this.stickerDirectory);
        }

    }
}
