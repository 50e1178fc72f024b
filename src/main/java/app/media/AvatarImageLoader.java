/*
 * Loads avatars, sticker packs, Elretec image and audio pairs and notification bitmaps into views
 * or files, and uploads media through the API client. One OkHttp client, built with a disk cache
 * and an AuthInterceptor, serves direct downloads and also backs the Picasso instance, so Picasso
 * fetches share that cache and interceptor. OkHttp callbacks run on its worker threads, and the
 * code uses mainHandler to move work onto the main thread. Each Picasso target is parked in the
 * targets set from the start of its request until one of its callbacks removes it. Circle crops
 * share one lazily created AvatarTransformation, which destroy drops.
 */
package app.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.gartabex.data.Elretec;
import com.gartabex.data.impl.ImageUpload;
import com.gartabex.network.responses.StickersResponse;
import com.gartabex.multimedia.ImageLoaderDelegate;
import com.gartabex.multimedia.ImageLoaderService;
import com.gartabex.util.FileNameUtils;
import com.gartabex.util.LogHelper;
import com.gartabex.util.StringUtils;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import app.ads4.AppInfo;
import app.ads4.FileCipher;
import app.api.ApiConnection;
import callbacks.StickerDownloadListener;
import app.elretec.ImageLoaderWrapperImpl;
import app.elretec.api.ImageLoadListener;
import com.gartabex.multimedia.ImageLoaderListener;
import app.network.MediaApiClient;
import app.notification.NotificationHelper;
import app.settings.SettingsStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Image loading and uploading backed by Picasso and OkHttp.
 */
public final class AvatarImageLoader implements ImageLoaderDelegate, SettingsStore.PreferenceChangeListener {

    /**
     * Target size in pixels, on both sides, for local files in loadImage. With onlyScaleDown, an
     * image no larger than 250 on either side keeps its own size.
     */
    private static final int REQUEST_IMAGE_SIZE = 250;

    public final String logTag = AvatarImageLoader.class.getSimpleName();

    /**
     * Created on the first circle-cropped load and reused by later ones. destroy sets it back to
     * null, and the next circle load builds a new one.
     */
    public AvatarTransformation transformation;
    /**
     * Handler on the main looper. Callbacks post to it to reach the main thread.
     */
    public final Handler mainHandler;
    /**
     * Built over httpClient, so Picasso image fetches share its cache and interceptor. The
     * constructor also offers it as the process-wide Picasso singleton.
     */
    public final Picasso picasso;
    public final Context context;
    /**
     * Several methods cast this to MediaApiClient for uploads, ensureReady and the token store, so
     * those calls need that subtype.
     */
    public final ApiConnection config;
    /**
     * Read for its sticker and Elretec directories, and given the downloaded bytes in loadImage.
     */
    public final ImageCache dataSource;
    public final SettingsStore callback;
    public final OkHttpClient httpClient;
    /**
     * A single-thread pool, so tasks given to it run one at a time in submission order.
     */
    public final ExecutorService executor;
    // Holds Picasso targets strongly until their load completes
    public final HashSet targets = new HashSet<>();

    public AvatarImageLoader(Context context,
                             ApiConnection apiConfig,
                             ImageLoadListener dataSource,
                             SettingsStore callback) {
        this.config = apiConfig;
        this.context = context;
        // The listener passed in must in fact be an ImageCache; otherwise construction fails with
        // ClassCastException.
        this.dataSource = (ImageCache) dataSource;
        this.callback = callback;

        this.executor = Executors.newFixedThreadPool(1);
        this.mainHandler = new Handler(Looper.getMainLooper());
        // Connect and read limits are five seconds and writes fifteen. The client retries on
        // connection failure and follows redirects, including between http and https. Responses
        // are cached in the app cache directory up to 100,000,000 bytes, and every call passes an
        // AuthInterceptor built from apiConfig.
        this.httpClient = new OkHttpClient().newBuilder().connectTimeout(5, TimeUnit.SECONDS).readTimeout(5, TimeUnit.SECONDS).writeTimeout(15, TimeUnit.SECONDS).retryOnConnectionFailure(true).followRedirects(true).followSslRedirects(true).cache(new Cache(context.getCacheDir(), 100000000L)).addInterceptor(new AuthInterceptor(apiConfig)).build();
        OkHttp3Downloader downloader = new OkHttp3Downloader(this.httpClient);
        // Indicators and logging are off, and all downloads go through the OkHttp3Downloader and
        // so through httpClient.
        this.picasso = new Picasso.Builder(context).indicatorsEnabled(false).loggingEnabled(false).downloader(downloader).build();
        try {
            // setSingletonInstance throws if a singleton already exists, for example from an
            // earlier loader. The error is only logged, and this loader's own methods keep using
            // its picasso field.
            Picasso.setSingletonInstance(this.picasso);
        } catch (Exception e) {
            LogHelper.logError();
        }
    }

    /** Get cached file if available */
    public static File findCachedFile(AvatarImageLoader loader, String url, File directory, String extension) {
        // Returns the first regular file whose name equals FileCipher.encode(url) plus extension,
        // ignoring case, or null when there is no match. The extension must include its dot, as in
        // ".png".
        File result = null;
        // listFiles is null when directory is not a directory or cannot be read. The lookup then
        // logs and returns null.
        if (directory.listFiles() != null) {
            CopyOnWriteArrayList fileList;
            try {
                fileList = new CopyOnWriteArrayList<>(directory.listFiles());
            } catch (Exception e) {
                LogHelper.logError();
                fileList = null;
            }
            // An empty directory, or a failed copy of the listing, also leaves the result null.
            if (fileList != null && !fileList.isEmpty()) {
                Iterator iterator = fileList.iterator();
                while (iterator.hasNext()) {
                    File candidate = (File) iterator.next();
                    if (!candidate.isDirectory() && candidate.exists()) {
                        String expectedName = FileCipher.encode(url) + extension;
                        if (candidate.getName().equalsIgnoreCase(expectedName)) {
                            result = candidate;
                            break;
                        }
                    }
                }
            }
        } else {
            directory.getAbsolutePath();
            LogHelper.logInfo();
        }
        return result;
    }

    public static void downloadAudio(AvatarImageLoader manager, Elretec elretec, File audioDir) {
        // The file name is the same encoded-URL-plus-".wav" name that findCachedFile looks for
        // with that extension, so a later run finds this download. FileWriteCallback receives the
        // response.
        File audioFile = new File(audioDir.getAbsolutePath() + File.separator + FileCipher.encode(elretec.getAudioUrl()) + ".wav");
        Request audioRequest = new Request.Builder().url(elretec.getAudioUrl()).build();
        manager.httpClient.newCall(audioRequest).enqueue(new FileWriteCallback(audioFile));
    }

    public ImageUpload uploadImage(String messageId, String imageUrl, ImageLoaderService.MultiMediaAssetType assetType, String keyword, String transform, String channel, String fileName, String collection, ImageLoaderListener serviceListener) {
        // Sends the upload through MediaApiClient.uploadVideo with the arguments unchanged. The
        // finally block reports to serviceListener, which must be an
        // ImageLoaderWrapperImpl.CallbackDispatcher: success with the result, or failure with -1
        // when the upload returned null or threw. The same result, or null, is returned.
        ImageUpload uploadResult = null;
        try {
            uploadResult = ((MediaApiClient) config).uploadVideo(messageId, imageUrl, assetType, keyword, transform, channel, fileName, collection);
            // The local file at imageUrl's path is deleted only after the upload call returns. An
            // exception from parsing or deleting the file is caught, but success is still
            // reported, since uploadResult is already set.
            File file = new File(Uri.parse(imageUrl).getPath());
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            LogHelper.logError();
        } finally {
            if (uploadResult != null) {
                ((ImageLoaderWrapperImpl.CallbackDispatcher) serviceListener).onUploadImageSuccess(uploadResult, null);

            }
            else {
                ((ImageLoaderWrapperImpl.CallbackDispatcher) serviceListener).onUploadImageFailed(-1, null);

            }
        }
        return uploadResult;
    }

    public ImageUpload uploadImageRetry(String url, String key, ImageLoaderService.MultiMediaAssetType folder, String bucket, String managerContext, String listener, String mediaType, String mimeType, ImageLoaderListener imageLoaderListener) {
        // Same flow as uploadImage, but through uploadAudio with its eight arguments passed in
        // order. The local file at url's path is deleted afterwards, and imageLoaderListener gets
        // the same success or -1 failure report.
        ImageUpload uploadResult = null;
        try {
            uploadResult = ((MediaApiClient) config).uploadAudio(url, key, folder, bucket, managerContext, listener, mediaType, mimeType);
            File file = new File(Uri.parse(url).getPath());
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            LogHelper.logError();
        } finally {
            if (uploadResult != null) {
                ((ImageLoaderWrapperImpl.CallbackDispatcher) imageLoaderListener).onUploadImageSuccess(uploadResult, null);
            } else {
                ((ImageLoaderWrapperImpl.CallbackDispatcher) imageLoaderListener).onUploadImageFailed(-1, null);
            }
        }
        return uploadResult;
    }

    public void loadAvatar(List<String> imageTags, Object drawableRef, Object imageViewRef, boolean cropToCircle, boolean playGif, int width, int height, final ImageLoaderListener callbackListener) {
        // The failure callback fires before the IllegalArgumentException, so the listener hears of
        // the bad arguments even though the caller gets an exception.
        if (!(drawableRef instanceof Drawable) || !(imageViewRef instanceof ImageView)) {
            ((ImageLoaderWrapperImpl.CallbackDispatcher) callbackListener).onGetAvatarFailed(-1, imageViewRef);
            throw new IllegalArgumentException("We need an Imageview as receiver and a Drawable as placeholder.");
        }
        // A null or empty list shows the placeholder and reports one failure. No other path in
        // this method applies the placeholder.
        if (imageTags == null || imageTags.size() < 1) {
            ((ImageView) imageViewRef).setImageDrawable((Drawable) drawableRef);
            ((ImageLoaderWrapperImpl.CallbackDispatcher) callbackListener).onGetAvatarFailed(-1, imageViewRef);
            return;
        }
        // Only the first URL that StringUtils.isEmpty rejects is loaded. Each empty entry before
        // it fires onGetAvatarFailed, and the method returns right after starting that one load.
        // For ["", "a", "b"] the listener gets one failure and then the outcome of "a", and "b" is
        // never tried. A list of only empty entries yields one failure per entry.
        final Iterator urlIterator = imageTags.iterator();
        while (urlIterator.hasNext()) {
            final String currentUrl = (String) urlIterator.next();
            if (StringUtils.isEmpty(currentUrl)) {
                ((ImageLoaderWrapperImpl.CallbackDispatcher) callbackListener).onGetAvatarFailed(-1, imageViewRef);
            } else {
                // The GIF path needs all four: no circle crop, playGif set, a GifImageView
                // receiver and a URL ending in ".gif" in any case. It bypasses Picasso, which
                // decodes only a static bitmap, and fetches the bytes with OkHttp.
                if (!cropToCircle && playGif && (imageViewRef instanceof GifImageView) && currentUrl.toLowerCase().endsWith(".gif")) {
                    // Only a weak reference is held, so the view can be collected before the
                    // response arrives. The posted runnables then get null from viewRef.
                    final WeakReference viewRef = new WeakReference<>((GifImageView) imageViewRef);
                    Request.Builder gifRequestBuilder = new Request.Builder().url(currentUrl);
                    ((MediaApiClient) config).ensureReady();
                    // The GIF request carries the token store's Authorization header, which is
                    // read after ensureReady is called on MediaApiClient.
                    Request gifRequest = gifRequestBuilder.addHeader("Authorization", ((MediaApiClient) config).authProvider.getTokenStore().getAuthorizationHeader()).build();
                    httpClient.newCall(gifRequest).enqueue(new Callback() {
                        @Override
                        public final void onFailure(Call call, IOException e) {
                            // onFailure runs on an OkHttp thread, so the failure is posted to the
                            // main thread with whatever viewRef still holds.
                            mainHandler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    LogHelper.logDebug();
                                    GifImageView gifView = (GifImageView) viewRef.get();
                                    callbackListener.onGetAvatarFailed(-1, gifView);
                                }
                            });
                        }

                        @Override
                        public final void onResponse(Call call, Response response) throws IOException {
                            Objects.toString(response);
                            LogHelper.logDebug();
                            GifDrawable decoded = null;
                            // Decoding runs here on the OkHttp thread. A decode error leaves
                            // decoded null, so the main-thread step reports failure. A non-2xx
                            // response is closed without reading its body.
                            if (response.isSuccessful()) {
                                try {
                                    decoded = new GifDrawable(response.body().bytes());
                                } catch (Exception e) {
                                    LogHelper.logError();
                                }
                            } else {
                                response.close();
                            }
                            final GifDrawable gifDrawable = decoded;
                            mainHandler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    final GifImageView gifView = (GifImageView) viewRef.get();
                                    // Success needs both a 2xx response and a decoded drawable,
                                    // and the tag is set to the URL only then. Catching Error as
                                    // well covers OutOfMemoryError. Any Exception or Error while
                                    // applying the drawable is logged and ends in
                                    // onGetAvatarFailed.
                                    if (response.isSuccessful() && gifDrawable != null) {
                                        try {
                                            gifView.setImageDrawable(gifDrawable);
                                            gifView.setTag(currentUrl);
                                            callbackListener.onGetAvatarSuccess(gifView);
                                            return;
                                        } catch (Exception e) {
                                            LogHelper.logError();
                                        } catch (Error e) {
                                            e.toString();
                                            LogHelper.logDebug();
                                        }
                                    }
                                    callbackListener.onGetAvatarFailed(-1, gifView);
                                }
                            });
                        }
                    });

                } else if (width > 0
                        && height > 0) {
                    // With a positive width and height, circle crops are first resized and
                    // centerCropped to exactly width × height, then passed through the shared
                    // transformation.
                    if (cropToCircle) {
                        Target transformTarget = new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                targets.remove(this);
                                ((ImageView) imageViewRef).setImageBitmap(bitmap);
                                ((ImageView) imageViewRef).setTag(currentUrl);
                                callbackListener.onGetAvatarSuccess(imageViewRef);
                            }

                            @Override
                            public void onBitmapFailed(Exception e, Drawable drawable) {
                                targets.remove(this);
                                callbackListener.onGetAvatarFailed(-1, imageViewRef);
                            }

                            @Override
                            public void onPrepareLoad(Drawable drawable) {

                            }
                        };

                        // Added before the request starts, so the target stays held until one of
                        // its callbacks removes it.
                        targets.add(transformTarget);
                        RequestCreator requestCreator = picasso.load(currentUrl).resize(width, height).centerCrop().noFade();
                        if (transformation == null) {
                            transformation = new AvatarTransformation(this);
                        }
                        requestCreator.transform(transformation).into(transformTarget);
                    } else {
                        Target resizeTarget = new Target() {
                            @Override
                            public final void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                targets.remove(this);
                                LogHelper.logDebug();
                                ((ImageView) imageViewRef).setImageBitmap(bitmap);
                                ((ImageView) imageViewRef).setTag(currentUrl);
                                callbackListener.onGetAvatarSuccess(imageViewRef);
                            }

                            @Override
                            public void onBitmapFailed(Exception e, Drawable drawable) {
                                targets.remove(this);
                                callbackListener.onGetAvatarFailed(-1, imageViewRef);
                            }

                            @Override
                            public void onPrepareLoad(Drawable drawable) {

                            }
                        };

                        targets.add(resizeTarget);
                        // resize without centerCrop or centerInside scales the bitmap to exactly
                        // width × height. A 400×200 image asked at 100×100 is therefore squeezed,
                        // not cropped.
                        picasso.load(currentUrl).resize(width, height).noFade().into(resizeTarget);
                    }
                } else if (cropToCircle) {
                    // No usable size: width or height is zero or less. The full-size bitmap goes
                    // through the shared transformation. A null bitmap in onBitmapLoaded counts as
                    // a failure here and in the plain branch.
                    Target basicTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            LogHelper.logDebug();
                            targets.remove(this);
                            ImageView imageView = (ImageView) imageViewRef;
                            if (bitmap != null) {
                                imageView.setImageBitmap(bitmap);
                                imageView.setTag(currentUrl);
                                callbackListener.onGetAvatarSuccess(imageView);
                            } else {
                                callbackListener.onGetAvatarFailed(-1, imageView);
                            }
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable drawable) {
                            targets.remove(this);
                            ImageView imageView = (ImageView) imageViewRef;
                            callbackListener.onGetAvatarFailed(-1, imageView);
                        }

                        @Override
                        public void onPrepareLoad(Drawable drawable) {

                        }
                    };

                    targets.add(basicTarget);
                    RequestCreator requestCreator = picasso.load(currentUrl).noFade();
                    if (transformation == null) {
                        transformation = new AvatarTransformation(this);
                    }
                    requestCreator.transform(transformation).into(basicTarget);
                } else {
                    // Plain load with no resize and no transformation.
                    Target loadTarget = new Target() {
                        @Override
                        public final void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            LogHelper.logDebug();
                            targets.remove(this);
                            ImageView imageView = (ImageView) imageViewRef;
                            if (bitmap != null) {
                                imageView.setImageBitmap(bitmap);
                                imageView.setTag(currentUrl);
                                callbackListener.onGetAvatarSuccess(imageView);
                            } else {
                                callbackListener.onGetAvatarFailed(-1, imageView);
                            }
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable drawable) {
                            targets.remove(this);
                            ImageView imageView = (ImageView) imageViewRef;
                            callbackListener.onGetAvatarFailed(-1, imageView);
                        }

                        @Override
                        public void onPrepareLoad(Drawable drawable) {

                        }
                    };
                    targets.add(loadTarget);
                    picasso.load(currentUrl).noFade().into(loadTarget);
                }
                return;
            }
        }
    }

    /**
     * Downloads every sticker of a pack into the sticker directory's folder named by the pack id;
     * the listener hears when the last one has ended, saved or failed.
     */
    public void downloadSticker(StickersResponse.StickerEntitlement entitlement, ProgressBar progressBar, StickerDownloadListener listener) {
        StickersResponse.StickerInformation information = entitlement.getStickerAsset().getStickerInformation();
        // mkdirs also creates any missing parent directories. A folder that cannot be made shows
        // up as failed writes, each still counted toward completion.
        File packDirectory = new File(dataSource.stickerDirectory, information.getPackId());
        packDirectory.mkdirs();
        String[] urls = information.getStickerUrls();
        // Shared by every download of this pack. An empty URL array queues nothing, so the
        // listener is never called.
        AtomicInteger saved = new AtomicInteger();
        for (int i = 0; i < urls.length; i++) {
            Request request = new Request.Builder().url(urls[i]).build();
            // Each file is named from its URL by FileNameUtils.getFileName, so two URLs with the
            // same file name write the same file. The position i and the total count let the
            // callback tell when the pack is done.
            httpClient.newCall(request).enqueue(new FileDownloadCallback(new File(packDirectory, FileNameUtils.getFileName(urls[i])), progressBar, i, listener, urls.length, saved));
        }
    }

    public void loadImage(String imageUrl, String managerContext, final NotificationHelper.BitmapCallback listener) {
        // Paths starting with "/storage" are read from disk by Picasso, and anything else is
        // fetched over HTTP. A null imageUrl throws NullPointerException here.
        if (imageUrl.startsWith("/storage")) {
            Target imageTarget = new Target() {
                @Override
                public final void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    Objects.toString(from);
                    LogHelper.logDebug();
                    targets.remove(this);
                    // Picasso delivers target callbacks on the main thread, so success calls the
                    // listener directly. Failure still posts, and checks listener for null.
                    listener.onBitmapLoaded(bitmap);
                }

                @Override
                public final void onBitmapFailed(Exception e, Drawable drawable) {
                    LogHelper.logDebug();
                    targets.remove(this);
                    mainHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            if (listener != null) {
                                listener.onFailure();
                            }
                        }
                    });
                }

                @Override
                public final void onPrepareLoad(Drawable drawable) {

                }
            };
            targets.add(imageTarget);
            picasso.load(Uri.fromFile(new File(imageUrl))).resize(REQUEST_IMAGE_SIZE, REQUEST_IMAGE_SIZE).onlyScaleDown().into(imageTarget);
        } else {
            Request.Builder imageRequestBuilder = new Request.Builder().url(imageUrl);
            ((MediaApiClient) config).ensureReady();
            // Same header setup as the GIF path in loadAvatar.
            Request imageRequest = imageRequestBuilder.addHeader("Authorization", ((MediaApiClient) config).authProvider.getTokenStore().getAuthorizationHeader()).build();
            httpClient.newCall(imageRequest).enqueue(new Callback() {
                @Override
                public final void onFailure(Call call, IOException e) {
                    LogHelper.logError();
                    mainHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            if (listener != null) {
                                listener.onFailure();
                            }
                        }
                    });
                }

                @Override
                public final void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        byte[] bytes;
                        try {
                            // A read error is routed into this callback's own onFailure, so the
                            // listener sees a single failure path.
                            bytes = response.body().bytes();
                        } catch (IOException e) {
                            onFailure(call, e);
                            return;
                        }
                        // Successful bytes go to dataSource together with the URL, managerContext
                        // and listener. This class does not call the listener itself on this path.
                        dataSource.loadImageFromBytes(imageUrl, managerContext, bytes, null, null, null, listener);
                    } else {
                        response.close();
                        LogHelper.logInfo();
                        mainHandler.post(new Runnable() {
                            @Override
                            public final void run() {
                                if (listener != null) {
                                    listener.onFailure();
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Preference changes are ignored.
     */
    @Override
    public void onPreferenceChanged() {

    }

    @Override
    public void destroy() {
        // Only the shared transformation is released. The client, executor, Picasso and any held
        // targets are left as they are.
        if (transformation != null) {
            transformation = null;
        }
    }

    /**
     * Writes one downloaded sticker to its file and reports the pack's completion to the listener
     * on the main thread.
     */
    public final class FileDownloadCallback implements Callback {

        /**
         * Index of the pack's last download, which is the URL count minus one. For 3 URLs it is 2,
         * so the third finished download pushes saved to 3 > 2.
         */
        public final int lastIndex;
        /**
         * Zero-based place of this download in the pack's URL array. It decides completion only
         * when there is no progress bar.
         */
        public final int position;
        public final File file;
        public final StickerDownloadListener listener;
        public final ProgressBar progressBar;
        /** The downloads of the pack ended so far, saved or failed, shared by its downloads. */
        public final AtomicInteger saved;

        /**
         * position1 is the pack's URL count, not an index.
         */
        public FileDownloadCallback(File file, ProgressBar progressBar, int position, StickerDownloadListener listener, int position1, AtomicInteger saved) {
            this.file = file;
            this.progressBar = progressBar;
            this.position = position;
            this.listener = listener;
            this.lastIndex = position1 - 1;
            this.saved = saved;
        }

        @Override
        public final void onResponse(Call call, Response response) throws IOException {
            // Only successful responses write the file. A non-2xx response or a failed read or
            // write ends the download through onFailure, which still counts it toward completion.
            if (response.isSuccessful()) {
                // Creating the stream creates or truncates the file before the body is read.
                FileOutputStream outputStream = new FileOutputStream(file);
                try {
                    outputStream.write(response.body().bytes());
                } catch (IOException e) {
                    // The empty or partial file would count as saved when the pack is checked.
                    file.delete();
                    onFailure(call, e);
                    return;
                } finally {
                    outputStream.close();
                }
                if (progressBar != null) {
                    // The increment runs on this OkHttp thread, not through mainHandler.
                    progressBar.incrementProgressBy(1);
                    LogHelper.logDebug();
                    // Each saved file adds one to the bar and to the pack's count, and completion
                    // fires once the count passes lastIndex. It is posted to the main thread.
                    if (saved.incrementAndGet() > lastIndex) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public final void run() {
                                listener.onDownloadsComplete();
                            }
                        });
                    }
                } else {
                    LogHelper.logDebug();
                    // Without a progress bar, completion follows the download queued last: it
                    // fires when that one ends, even if earlier ones are still running.
                    if (position >= lastIndex) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public final void run() {
                                listener.onDownloadsComplete();
                            }
                        });
                    }
                }
            } else {
                response.close();
                // response.toString() gives the IOException a message naming the request and its
                // status.
                onFailure(call, new IOException(response.toString()));
            }
        }

        @Override
        public final void onFailure(Call call, IOException e) {
            // A failed download does not advance the progress bar, so the bar can end below the
            // URL count when completion fires.
            String tag = AppInfo.TAG;
            // A failed file ends its download as a saved one does, so completion still arrives
            // and the listener finds the pack not fully saved.
            if (progressBar != null ? saved.incrementAndGet() > lastIndex : position >= lastIndex) {
                mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        listener.onDownloadsComplete();
                    }
                });
            }
        }
    }

    /**
     * Shows an Elretec asset image in imageView from the Images folder or from the network, and
     * fetches its audio into the Audio folder when needed. Both folders sit under
     * elretecDirectory.
     */
    public final class ElretecImageTask implements Runnable {

        public final Elretec elretec;
        public final ImageView imageView;

        public ElretecImageTask(Elretec elretec, ImageView imageView) {
            this.elretec = elretec;
            this.imageView = imageView;
        }

        @Override
        public final void run() {
            LogHelper.logDebug();
            // When elretecDirectory is unset nothing happens, not even a view update.
            if (dataSource.elretecDirectory == null) {
                return;
            }
            File imageDir;
            // An Images subfolder is created under elretecDirectory when missing. mkdir makes
            // one level only.
            if (dataSource.elretecDirectory != null) {
                imageDir = new File(dataSource.elretecDirectory.getAbsolutePath() + File.separator + "Images");
                if (!imageDir.exists()) {
                    imageDir.mkdir();
                }
            } else {
                imageDir = null;
            }

            File audioDir;
            if (dataSource.elretecDirectory != null) {
                audioDir = new File(dataSource.elretecDirectory.getAbsolutePath() + File.separator + "Audio");
                if (!audioDir.exists()) {
                    audioDir.mkdir();
                }
            } else {
                audioDir = null;
            }

            // Only the image lookup decides which branch runs. Audio is handled in both branches.
            File cachedImage = findCachedFile(AvatarImageLoader.this, elretec.getAssetUrl(), imageDir, ".png");

            // A missing or zero-length cached image counts as absent and triggers a fresh
            // download.
            if (cachedImage == null || !cachedImage.exists() || cachedImage.length() <= 0L) {
                Request imageRequest = new Request.Builder().url(elretec.getAssetUrl()).build();
                final File finalAudioDir = audioDir;
                final File finalImageDir = imageDir;
                // A failed image request only logs. No image is shown and the audio download is
                // not started.
                httpClient.newCall(imageRequest).enqueue(new Callback() {
                    @Override
                    public final void onFailure(Call call, IOException e) {
                        LogHelper.logError();
                    }

                    @Override
                    public final void onResponse(Call call, Response response) throws IOException {
                        Objects.toString(response);
                        LogHelper.logDebug();
                        if (response.isSuccessful()) {
                            // Saved under the same encoded name findCachedFile looks for, so the
                            // next run for this asset takes the cached branch.
                            File imageFile = new File(finalImageDir.getAbsolutePath() + File.separator + FileCipher.encode(elretec.getAssetUrl()) + ".png");
                            OutputStream outputStream = new FileOutputStream(imageFile);
                            try {
                                outputStream.write(response.body().bytes());
                                outputStream.flush();
                            } finally {
                                outputStream.close();
                            }
                            mainHandler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    // The FileImageLoadTask is posted from a runnable already on
                                    // the main thread, so it runs on a later turn of the main
                                    // loop.
                                    mainHandler.post(new FileImageLoadTask(getOuter(), imageFile, imageView));
                                }
                            });
                        } else {
                            response.close();
                        }
                        // Audio is fetched after any response, successful or not, without first
                        // checking for a cached copy.
                        downloadAudio(getOuter(), elretec, finalAudioDir);
                    }
                });
            } else {
                LogHelper.logDebug();
                // A cached image is shown at once. Audio is downloaded only if no non-empty cached
                // ".wav" exists.
                mainHandler.post(new FileImageLoadTask(getOuter(), cachedImage, imageView));
                File cachedAudio = findCachedFile(AvatarImageLoader.this, elretec.getAudioUrl(), audioDir, ".wav");
                if (cachedAudio != null && cachedAudio.exists() && cachedAudio.length() != 0L) {
                    LogHelper.logDebug();
                } else {
                    downloadAudio(getOuter(), elretec, audioDir);
                }
            }
        }

        /**
         * Inside the anonymous callbacks, this refers to the callback, so they use this method to
         * reach the enclosing loader.
         */
        final AvatarImageLoader getOuter() {
            return AvatarImageLoader.this;
        }
    }

    /**
     * Shows a sticker in imageView. It prefers a non-empty local copy in a subfolder of the
     * sticker directory and otherwise loads fileName as given through Picasso.
     */
    public final class AvatarLoadTask implements Runnable {

        public final String fileName;
        public final String directory;
        public final Drawable placeholder;
        public final ImageView imageView;

        /**
         * The casts throw ClassCastException unless placeholder is a Drawable and imageView is an
         * ImageView.
         */
        public AvatarLoadTask(String name, String dir, Object placeholder, Object imageView) {
            this.fileName = name;
            this.directory = dir;
            this.placeholder = (Drawable) placeholder;
            this.imageView = (ImageView) imageView;
        }

        @Override
        public final void run() {
            File file;
            // Without stickerDirectory nothing is loaded, not even the placeholder.
            if (dataSource.stickerDirectory != null) {
                file = new File(dataSource.stickerDirectory.getAbsolutePath() + File.separator + this.directory);
            } else {
                file = null;
            }
            if (file != null) {
                // url starts as fileName and is swapped for a file URI only when a non-empty local
                // match is found.
                String url = fileName;
                File cached = null;
                if (file.listFiles() != null) {
                    CopyOnWriteArrayList fileList;
                    try {
                        fileList = new CopyOnWriteArrayList<>(file.listFiles());
                    } catch (Exception e) {
                        LogHelper.logError();
                        fileList = null;
                    }
                    if (fileList != null && !fileList.isEmpty()) {
                        Iterator iterator = fileList.iterator();
                        while (iterator.hasNext()) {
                            File candidate = (File) iterator.next();
                            // A match is a regular file whose name equals
                            // FileNameUtils.getFileName(fileName), ignoring case. downloadSticker
                            // uses the same naming when saving.
                            if (!candidate.isDirectory() && candidate.exists()
                                    && candidate.getName().equalsIgnoreCase(FileNameUtils.getFileName(url))) {
                                cached = candidate;
                                break;
                            }
                        }
                    }
                } else {
                    file.getAbsolutePath();
                    LogHelper.logInfo();
                }
                if (cached != null && cached.exists() && cached.length() > 0L) {
                    LogHelper.logDebug();
                    url = Uri.fromFile(cached).toString();
                }
                final String path = url;
                // Picasso's into(ImageView) must be called on the main thread, so the load is
                // posted. The placeholder shows while loading and again on error.
                mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        picasso.load(path).placeholder(placeholder).error(placeholder).into(imageView);
                    }
                });
            }
        }
    }
}
