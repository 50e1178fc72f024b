/*
 * Routes image, avatar, GIF, sticker, audio, video, voicemail and upload requests to the delegate,
 * which the request methods cast to AvatarImageLoader; most of them return without effect once the
 * delegate is null. Most media fetches first ask the delegate's data source for a cached path and
 * hand that back at once. Otherwise they build an OkHttp request, add an Authorization header from
 * the MediaApiClient config and enqueue it with a callback for that media type. Image, avatar and
 * upload results come back through the inner CallbackDispatcher, which posts one task per
 * registered listener to the TaskExecutor. Every access to the shared listener list shown here
 * holds that list's lock.
 */
package app.elretec;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.gartabex.android.GartaBexApplication;
import com.gartabex.android.util.MvnoUtil;
import com.gartabex.data.Message;
import com.gartabex.data.MultiMediaMessage;
import com.gartabex.data.VoiceMailCallLog;
import com.gartabex.data.impl.ImageUpload;
import com.gartabex.data.impl.MultiMediaMessageImpl;
import com.gartabex.multimedia.ImageLoaderDelegate;
import com.gartabex.multimedia.ImageLoaderService;
import com.gartabex.network.UrlHelper;
import com.gartabex.network.responses.StickersResponse;
import com.gartabex.util.LogHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.HttpUrl;
import okhttp3.Request;

import callbacks.AudioDownloadCallback;
import callbacks.MediaDownloadCallback;
import callbacks.StickerDownloadListener;
import callbacks.GifLoadCallback;
import callbacks.ImageCallback;
import app.core.ClientSessionManager;
import com.gartabex.multimedia.ImageLoaderListener;
import app.media.AvatarBitmapTarget;
import app.media.ThumbnailLoadTask;
import app.media.AvatarImageLoader;
import app.media.ImageLoadListenerTwo;
import app.media.ImageDownloadCallback;
import app.media.ImageLoadListenerOne;
import app.media.MessageAttachmentCallback;
import app.media.MediaUrlDownloadCallback;
import app.media.VideoDownloadCallback;
import app.media.VoiceMailDownloadCallback;
import app.network.MediaApiClient;
import app.services.ConnectivityListener;
import app.services.TaskExecutor;

/**
 * Default implementation of image loader service
 *
 */
public final class ImageLoaderWrapperImpl implements ImageLoaderService, ConnectivityListener {

    /**
     * Fans each event out: for every registered listener it builds a task that holds the event's
     * arguments and hands it to the executor's post, so no listener is called inside this loop. As
     * an inner class it reads the outer listeners list, so after destroy clears that list a
     * dispatcher still held by a pending load posts nothing.
     */
    public final class CallbackDispatcher implements ImageLoaderListener {

        public TaskExecutor executor;

        public CallbackDispatcher(TaskExecutor executor) {
            this.executor = executor;
        }

        @Override
        public final void onGetAvatarFailed(final int errorCode, final Object receiver) {
            // Holding the lock while posting stops a concurrent add or remove from changing the
            // list mid-loop; with two listeners, two AvatarFailedTask objects are posted.
            synchronized (listeners) {
                for (final ImageLoaderListener iterator : listeners) {
                    executor.post(new AvatarFailedTask(iterator,errorCode,receiver));
                }
            }
        }

        @Override
        public final void onGetAvatarSuccess(final Object receiver) {
            synchronized (listeners) {
                for (final ImageLoaderListener iterator : listeners) {
                    executor.post(new AvatarSuccessTask(iterator,receiver));
                }
            }
        }

        @Override
        public final void onGetImageFailed(final int errorCode, final Object receiver) {
            synchronized (listeners) {
                for (final ImageLoaderListener iterator : listeners) {
                    executor.post(new ImageFailedTask(iterator,errorCode,receiver));
                }
            }
        }

        @Override
        public final void onGetImageSuccess(final Object receiver) {
            synchronized (listeners) {
                for (final ImageLoaderListener iterator : listeners) {
                    executor.post(new ImageSuccessTask(iterator,receiver));
                }
            }
        }

        @Override
        public final void onUploadImageFailed(final int errorCode, final Object callback) {
            synchronized (listeners) {
                for (final ImageLoaderListener iterator : listeners) {
                    executor.post(new UploadImageFailedTask(iterator,errorCode,callback));
                }
            }
        }

        @Override
        public final void onUploadImageSuccess(final ImageUpload imageUpload, final Object callback) {
            synchronized (listeners) {
                for (final ImageLoaderListener iterator : listeners) {
                    executor.post(new UploadImageSuccessTask(iterator,imageUpload,callback));
                }
            }
        }

        @Override
        public final void onGetAvatarBitmapFailed(int scheme, Object receiver) {
            synchronized (listeners) {
                for (final ImageLoaderListener iterator : listeners) {
                    executor.post(new AvatarBitmapFailedTask(iterator, scheme, receiver));
                }
            }
        }

        @Override
        public final void onGetAvatarBitmapSuccess(Object receiver, Object source) {
            synchronized (listeners) {
                for (final ImageLoaderListener iterator : listeners) {
                    executor.post(new AvatarBitmapSuccessTask(iterator, receiver, source));
                }
            }
        }
    }

    /**
     * Registered listeners with no duplicates; add, remove, dispatch and destroy each lock on this
     * list itself.
     */
    public final ArrayList<ImageLoaderListener> listeners = new ArrayList<ImageLoaderListener>();

    /**
     * Expected to be an AvatarImageLoader, because the request methods cast it; destroy sets it to
     * null, which turns most requests into no-ops.
     */
    public ImageLoaderDelegate delegate;

    public CallbackDispatcher callbackDispatcher;
    /**
     * Supplies the upload URL for both upload methods.
     */
    public UrlHelper urlHelper;

    /**
     * Create a new instance of the ImageLoaderWrapperImpl class.
     *
     * @param delegate imageloader
     */
    public ImageLoaderWrapperImpl(ImageLoaderDelegate delegate, TaskExecutor executor, UrlHelper urlHelper) {
        super();
        this.delegate = delegate;
        // The executor is kept only inside the dispatcher, where it runs the listener tasks.
        this.callbackDispatcher = new CallbackDispatcher(executor);
        this.urlHelper = urlHelper;
    }

    @Override
    public final void addListener(ImageLoaderListener listener) {
        synchronized (listeners) {
            // contains compares with equals, so registering the same listener twice leaves one
            // entry and it gets each event once.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    @Override
    public final void downloadMessageMedia(Message message, Object receiver) {
        // verify if we have a valid delegate
        if (delegate != null) {
            // A delegate of any other type fails here with ClassCastException.
            AvatarImageLoader imageLoader = (AvatarImageLoader) delegate;
            if (!(message instanceof MultiMediaMessage)) {
                throw new IllegalArgumentException("We need a gif callback");
            }
            MultiMediaMessage multiMediaMessage = (MultiMediaMessage) message;
            // No cache lookup here: the URL is always requested, and the response goes to
            // MediaUrlDownloadCallback together with the receiver and the message.
            Request.Builder builder = new Request.Builder().url(multiMediaMessage.getMediaUrl());
            ((MediaApiClient) imageLoader.config).ensureReady();
            // ensureReady runs before the token store is read, and the header value is read while
            // the request is built, so the request carries the token the store holds at that
            // moment.
            Request request = builder.addHeader("Authorization",
                    ((MediaApiClient) imageLoader.config).authProvider.getTokenStore().getAuthorizationHeader()).build();
            imageLoader.httpClient.newCall(request).enqueue(new MediaUrlDownloadCallback(imageLoader, receiver, multiMediaMessage));
        }
    }

    @Override
    public final void loadGif(MultiMediaMessage message, Object receiver) throws IllegalArgumentException {
        // verify if we have a valid delegate
        if (delegate != null) {
            AvatarImageLoader imageLoader = (AvatarImageLoader) delegate;
            if (!(receiver instanceof GifLoadCallback)) {
                throw new IllegalArgumentException("We need a gif callback");
            }
            GifLoadCallback callback = (GifLoadCallback) receiver;
            // A non-empty cached path counts as a hit, and the callback gets the file
            // synchronously, before this method returns.
            if (!TextUtils.isEmpty(imageLoader.dataSource.resolvePath(message.getMediaUrl()))) {
                callback.onSuccess(new File(imageLoader.dataSource.resolvePath(message.getMediaUrl())));
            } else {
                ClientSessionManager sessionManager =
                        ((GartaBexApplication) imageLoader.context.getApplicationContext()).appComponents;
                if (MvnoUtil.Status.PROSPECTIVE == MvnoUtil.Status.NO_DATA) {
                    callback.onFailure();
                } else if (!message.getMediaUrl().startsWith("content://")) {
                    Request.Builder builder = new Request.Builder().url(message.getMediaUrl());
                    ((MediaApiClient) imageLoader.config).ensureReady();
                    Request request = builder.addHeader("Authorization",
                            ((MediaApiClient) imageLoader.config).authProvider.getTokenStore().getAuthorizationHeader()).build();
                    imageLoader.httpClient.newCall(request).enqueue(new app.media.MediaDownloadCallback(imageLoader, callback, message));
                }
            }
        }
    }

    @Override
    public final void loadGifFromUrl(String url, Object receiver) throws IllegalArgumentException {
        // verify if we have a valid delegate
        if (delegate != null) {
            AvatarImageLoader imageLoader = (AvatarImageLoader) delegate;
            // Unlike loadGif there is no type check, so a receiver that is not a GifLoadCallback
            // fails with ClassCastException.
            GifLoadCallback callback = (GifLoadCallback) receiver;
            if (!TextUtils.isEmpty(imageLoader.dataSource.resolvePath(url))) {
                callback.onSuccess(new File(imageLoader.dataSource.resolvePath(url)));
            } else {
                Request.Builder builder = new Request.Builder().url(url);
                ((MediaApiClient) imageLoader.config).ensureReady();
                Request request = builder.addHeader("Authorization",
                        ((MediaApiClient) imageLoader.config).authProvider.getTokenStore().getAuthorizationHeader()).build();
                imageLoader.httpClient.newCall(request).enqueue(new ImageDownloadCallback(imageLoader, callback, url));
            }
        }
    }

    @Override
    public final void loadImage(String url, Object receiver) throws IllegalArgumentException {
        // verify if we have a valid delegate
        if (delegate != null) {
            AvatarImageLoader imageLoader = (AvatarImageLoader) delegate;
            if (!(receiver instanceof ImageView)) {
                throw new IllegalArgumentException("We need an imageview as receiver and a drawable as placeholder.");
            }
            // loadImageCached follows the same flow; only the listener class wrapping the
            // dispatcher and receiver differs.
            ImageLoadListenerOne listener = new ImageLoadListenerOne(callbackDispatcher, receiver);
            ((MediaApiClient) imageLoader.config).loadImageWithoutSize(imageLoader.context, url, receiver, listener, imageLoader.dataSource);
        }
    }

    /**
     * Passes straight to the delegate; without one nothing happens and the listener gets no call.
     */
    public final void downloadSticker(StickersResponse.StickerEntitlement entitlement, ProgressBar progressBar, StickerDownloadListener listener) {
        if (delegate != null) {
            ((AvatarImageLoader) delegate).downloadSticker(entitlement, progressBar, listener);
        }
    }

    @Override
    public final void loadAvatarBitmap(String url, Object receiver) {
        if (delegate != null) {
            AvatarImageLoader imageLoader = (AvatarImageLoader) delegate;
            // The target is added to the delegate's targets before the load task is posted, so it
            // is already registered when the task runs on mainHandler's thread.
            AvatarBitmapTarget listener = new AvatarBitmapTarget(imageLoader, callbackDispatcher, receiver);
            imageLoader.targets.add(listener);
            imageLoader.mainHandler.post(new ThumbnailLoadTask(imageLoader, url, listener));
        }
    }

    @Override
    public final void loadImageCached(String url, Object receiver) throws IllegalArgumentException {
        // verify if we have a valid delegate
        if (delegate != null) {
            AvatarImageLoader imageLoader = (AvatarImageLoader) delegate;
            if (!(receiver instanceof ImageView)) {
                throw new IllegalArgumentException("We need an imageview as receiver and a drawable as placeholder.");
            }
            // Same flow as loadImage, with ImageLoadListenerTwo in place of ImageLoadListenerOne.
            ImageLoadListenerTwo listener = new ImageLoadListenerTwo(callbackDispatcher, receiver);
            ((MediaApiClient) imageLoader.config).loadImageWithoutSize(imageLoader.context, url, receiver, listener, imageLoader.dataSource);
        }
    }

    @Override
    public final void loadStickerImage(String fileName, String path, Object placeholder, Object receiver) {
        // verify if we have a valid delegate
        if (delegate != null) {
            AvatarImageLoader imageLoader = (AvatarImageLoader) delegate;
            if (!(receiver instanceof ImageView)) {
                throw new IllegalArgumentException("We need an imageview as receiver and a drawable as placeholder.");
            }
            // The load runs as an inner task of the delegate on its executor, so this method
            // returns before the image is set.
            imageLoader.executor.execute(imageLoader.new AvatarLoadTask(fileName, path, placeholder, receiver));
        }
    }

    /**
     * Forwards with playGif false and passes the dispatcher, so the delegate can report results to
     * the listeners through it.
     */
    @Override
    public final void loadAvatar(List<String> key, Object placeholder, Object receiver, boolean cropToCircle, int width, int height) {
        // verify if we have a valid delegate
        if (delegate != null) {
            ((AvatarImageLoader) delegate).loadAvatar(key, placeholder, receiver, cropToCircle, false, width, height, callbackDispatcher);
        }
    }

    @Override
    public final void loadCircleAvatar(List<String> key, Object placeholder, Object receiver, int width, int height) throws IllegalArgumentException {
        // Same as loadAvatar with cropToCircle true.
        loadAvatar(key, placeholder, receiver, true, width, height);
    }

    /**
     * Hands the image of the URL to the callback: the bitmap in memory, else the cached file,
     * else a download. The key is the media key of the message and is used to decode a download.
     */
    public final void getImageBitmapForNotification(String url, String key, app.notification.NotificationHelper.BitmapCallback callback) {
        // No delegate or an empty URL fails synchronously, and nothing is looked up.
        if (delegate == null || TextUtils.isEmpty(url)) {
            callback.onFailure();
            return;
        }
        AvatarImageLoader downloader = (AvatarImageLoader) delegate;
        // First choice: a bitmap the data source already holds in memory goes straight to the
        // callback.
        android.graphics.Bitmap cachedBitmap = downloader.dataSource.getCachedBitmap(url);
        if (cachedBitmap != null) {
            callback.onBitmapLoaded(cachedBitmap);
            return;
        }
        // Second choice: a cached file is decoded by the data source, with BitmapRetryListener
        // receiving the outcome; only when neither cache has the URL does the delegate download it
        // with the key.
        String cachedPath = downloader.dataSource.resolvePath(url);
        if (!TextUtils.isEmpty(cachedPath)) {
            downloader.dataSource.loadImage(url, cachedPath, null, null, new app.media.BitmapRetryListener(downloader, callback, url));
        } else {
            downloader.loadImage(url, key, callback);
        }
    }

    /**
     * Forwards with cropToCircle false and the caller's playGif, the reverse of loadAvatar.
     */
    @Override
    public final void loadUncroppedAvatar(List key, Object placeholder, Object receiver, boolean playGif, int width, int height) throws IllegalArgumentException {
        // verify if we have a valid delegate
        if (delegate != null) {
            ((AvatarImageLoader) delegate).loadAvatar(key, placeholder, receiver, false, playGif, width, height, callbackDispatcher);
        }
    }

    @Override
    public final void loadMediaFile(final MultiMediaMessage message, Object receiver) {
        // verify if we have a valid delegate
        if (delegate != null) {
            AvatarImageLoader imageLoader = (AvatarImageLoader) delegate;
            String mediaUrl = message.getMediaUrl();
            AudioDownloadCallback callback = (AudioDownloadCallback) receiver;
            // A cache hit reports the URL and the cached file path synchronously.
            if (!TextUtils.isEmpty(imageLoader.dataSource.resolvePath(mediaUrl))) {
                callback.onDownloaded(mediaUrl, new File(imageLoader.dataSource.resolvePath(mediaUrl)).getPath());
            } else if (mediaUrl.startsWith("file://")) {
                // local file: read it fully and hand it to the cache
                RandomAccessFile file = null;
                try {
                    file = new RandomAccessFile(new File(mediaUrl.substring("file://".length())), "r");
                    // The whole file is read into one array sized from its length, then handed to
                    // saveAudio with the message key together with the callback.
                    byte[] data = new byte[(int) file.length()];
                    file.readFully(data);
                    imageLoader.dataSource.saveAudio(mediaUrl, message.getKey(), data, callback);
                } catch (FileNotFoundException e) {
                    // A missing or unreadable file only prints the stack trace; the callback gets
                    // no call here.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The null check covers an open that failed, where there is nothing to close;
                    // close runs on both success and failure.
                    if (file != null) {
                        try {
                            file.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                Request.Builder builder = new Request.Builder().url(mediaUrl);
                ((MediaApiClient) imageLoader.config).ensureReady();
                Request request = builder.addHeader("Authorization",
                        ((MediaApiClient) imageLoader.config).authProvider.getTokenStore().getAuthorizationHeader()).build();
                // Not cached and not local: the download goes to MessageAttachmentCallback with
                // the URL and message.
                imageLoader.httpClient.newCall(request).enqueue(new MessageAttachmentCallback(imageLoader, callback, mediaUrl, message));
            }
        }
    }

    @Override
    public final void loadMultiMedia(Object context, Message message, Object imageView, Object cb) {
        // verify if we have a valid delegate
        if (delegate != null) {
            AvatarImageLoader imageLoader = (AvatarImageLoader) delegate;
            // All four arguments are type-checked first, and any mismatch throws before anything
            // is loaded.
            if (!(context instanceof Context) || !(message instanceof MultiMediaMessage) || !(imageView instanceof ImageView)
                    || !(cb instanceof ImageCallback)) {
                throw new IllegalArgumentException("[ImageLoaderWrapperImpl]Error trying ro retreive the multimedia message");
            }
            MultiMediaMessage multiMediaMessage = (MultiMediaMessage) message;
            ImageCallback callback = (ImageCallback) cb;
            // A null URL reports onError at once. A key that is null, empty or only whitespace is
            // passed on as null; for example " " trims to length 0 and takes the last branch.
            if (multiMediaMessage.getMediaUrl() == null) {
                callback.onError();
            } else if (multiMediaMessage.getKey() != null && multiMediaMessage.getKey().trim().length() > 0) {
                ((MediaApiClient) imageLoader.config).loadImage(context, multiMediaMessage.getMediaUrl(), imageView,
                        multiMediaMessage.getKey(), callback, imageLoader.dataSource);
            } else {
                ((MediaApiClient) imageLoader.config).loadImage(context, multiMediaMessage.getMediaUrl(), imageView,
                        null, callback, imageLoader.dataSource);
            }
        }
    }

    @Override
    public final void loadVideo(MultiMediaMessage message, Object receiver) throws IllegalArgumentException {
        // verify if we have a valid delegate
        if (delegate != null) {
            AvatarImageLoader imageLoader = (AvatarImageLoader) delegate;
            if (!(receiver instanceof MediaDownloadCallback)) {
                throw new IllegalArgumentException("We need a video callback");
            }
            MediaDownloadCallback callback = (MediaDownloadCallback) receiver;
            // A null URL reports failure synchronously.
            if (message.getMediaUrl() == null) {
                callback.onFailure();
            } else {
                String mediaUrl = message.getMediaUrl();
                String cachedPath = imageLoader.dataSource.resolvePath(mediaUrl);
                if (!TextUtils.isEmpty(cachedPath)) {
                    File file = new File(cachedPath);
                    // The poster is expected beside the cached video: for example /cache/abc gives
                    // /cache/abc-poster.
                    String posterPath = file.getPath().concat("-poster");
                    callback.onDownloaded(file, new File(posterPath));
                } else if (HttpUrl.parse(mediaUrl) != null) {
                    Request.Builder builder = new Request.Builder().url(mediaUrl);
                    ((MediaApiClient) imageLoader.config).ensureReady();
                    Request request = builder.addHeader("Authorization",
                            ((MediaApiClient) imageLoader.config).authProvider.getTokenStore().getAuthorizationHeader()).build();
                    imageLoader.httpClient.newCall(request).enqueue(new VideoDownloadCallback(imageLoader, callback, mediaUrl, message));
                }
            }
        }
    }

    @Override
    public final void loadVoicemail(VoiceMailCallLog callLog, Object receiver) {
        // verify if we have a valid delegate
        if (delegate != null) {
            AvatarImageLoader imageLoader = (AvatarImageLoader) delegate;
            String voicemailUrl = callLog.getVoicemailUrl();
            // A receiver that is not an AudioDownloadCallback fails here with ClassCastException.
            AudioDownloadCallback callback = (AudioDownloadCallback) receiver;
            if (!TextUtils.isEmpty(imageLoader.dataSource.resolvePath(voicemailUrl))) {
                callback.onDownloaded(voicemailUrl, new File(imageLoader.dataSource.resolvePath(voicemailUrl)).getPath());
            } else {
                Request.Builder builder = new Request.Builder().url(voicemailUrl);
                ((MediaApiClient) imageLoader.config).ensureReady();
                Request request = builder.addHeader("Authorization",
                        ((MediaApiClient) imageLoader.config).authProvider.getTokenStore().getAuthorizationHeader()).build();
                imageLoader.httpClient.newCall(request).enqueue(new VoiceMailDownloadCallback(imageLoader, callback, voicemailUrl, callLog));
            }
        }

    }

    @Override
    public final void removeListener(ImageLoaderListener listener) {
        synchronized (listeners) {
            // remove also compares with equals, and removing a listener that is not registered
            // changes nothing.
            listeners.remove(listener);
        }
    }

    /**
     * Uploads synchronously on the calling thread, returns the result or null, and also reports it
     * to the listeners with extraData as the callback argument.
     */
    @Override
    public final ImageUpload uploadImage(String destinationPath, ImageLoaderService.MultiMediaAssetType multiMediaAssetType,
                                   final String mediaType, final String sourcePath, final String mediaUrl, final String format,
                                   final String captchaToken, Object extraData) {
        // verify if we have a valid delegate
        ImageUpload imageUpload = null;
        if (delegate != null) {
            // Locking on the wrapper lets only one upload through this method run at a time.
            synchronized(this) {
                AvatarImageLoader imageLoader = (AvatarImageLoader) delegate;
                String uploadUrl = urlHelper.getUploadUrl();
                // Kept in a local so that the events below go to the dispatcher read at the start,
                // even if destroy clears the field during the upload.
                CallbackDispatcher dispatcher = callbackDispatcher;
                try {
                    imageUpload = ((MediaApiClient) imageLoader.config).uploadImage(
                            uploadUrl, destinationPath, multiMediaAssetType, mediaType, sourcePath, mediaUrl,
                            format, captchaToken);
                } catch (Exception e) {
                    // A failed upload is only logged here; imageUpload stays null, so the check
                    // below reports failure with code -1.
                    LogHelper.logError();
                } catch (Throwable e) {
                    // A Throwable that is not an Exception gets a failure event and is rethrown,
                    // which skips the check below, so listeners get exactly one event.
                    dispatcher.onUploadImageFailed(-1, extraData);
                    throw e;
                }
                // A null result always gives a failure event with code -1, and a result gives a
                // success event.
                if (imageUpload == null) {
                    dispatcher.onUploadImageFailed(-1, extraData);
                } else {
                    dispatcher.onUploadImageSuccess(imageUpload, extraData);
                }
            }
        }

        return imageUpload;
    }

    /**
     * Uploads the media of an outgoing message, encrypted with a new media key (pictures, GIFs
     * and stickers through uploadImage, videos and voice notes through the delegate), and points
     * the message at the uploaded copy. A message that has a key was uploaded already. False when
     * the upload failed.
     */
    public final boolean uploadMessageMedia(MultiMediaMessageImpl message, String thread, String toJid, String fromJid) {
        // A message that already has a key returns true at once, so calling this again after a
        // successful upload does not upload again.
        if (!TextUtils.isEmpty(message.getKey())) {
            return true;
        }
        // A UUID string has 36 characters, and removing its four hyphens leaves a 32-character hex
        // key.
        String key = UUID.randomUUID().toString().replace("-", "");
        String mimeType = message.getMimeType();
        ImageLoaderService.MultiMediaAssetType assetType = ImageLoaderService.MultiMediaAssetType.fromString(message.getAssetType());
        ImageUpload upload;
        // The MIME prefix chooses the route: video/ and audio/ go to two different delegate
        // methods, and anything else goes through uploadImage.
        if (mimeType.startsWith("video/")) {
            upload = ((AvatarImageLoader) delegate).uploadImage(urlHelper.getUploadUrl(), message.getMediaUrl(), assetType,
                    mimeType, key, thread, toJid, fromJid, callbackDispatcher);
        } else if (mimeType.startsWith("audio/")) {
            upload = ((AvatarImageLoader) delegate).uploadImageRetry(urlHelper.getUploadUrl(), message.getMediaUrl(), assetType,
                    mimeType, key, thread, toJid, fromJid, callbackDispatcher);
        } else {
            // This route holds the wrapper's lock and fires listener events with the message as
            // extraData.
            upload = uploadImage(message.getMediaUrl(), assetType, mimeType, key, thread, toJid, fromJid, message);
        }
        // A missing upload or a missing uploaded URL means failure, and the message is left
        // unchanged.
        if (upload == null || upload.getMediaUrl() == null) {
            return false;
        }
        // The media URL and the SMS asset both point at the uploaded copy; the key is stored last,
        // and once set it makes later calls return early.
        message.setMediaUrl(upload.getMediaUrl());
        message.setSmsAsset(upload.getMediaUrl());
        message.setKey(key);
        return true;
    }

    @Override
    public final void destroy() {
        // Clearing the delegate first makes new requests no-ops; loads already started keep their
        // own references.
        delegate = null;
        synchronized (listeners) {
            listeners.clear();
        }
        // Pending loads still hold the dispatcher object, but with the list cleared above it has
        // no listeners to post to.
        callbackDispatcher = null;
    }
}
