/*
 * Produces small thumbnails, 96 pixels square or 96 pixels high, for images from the media store,
 * from a URL or file path, or from the image loader's cache and network. Synchronous variants
 * block on an Ion future built by getThumbnailFuture. Callback variants first try a local or
 * cached path through the same future and fall back to getThumbnailViaNetwork, which downloads
 * through the image loader and crops the result itself. Each public getter has a square and an
 * aspect-ratio form that differ only in the boolean passed down.
 */
package com.gartabex.android.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import androidx.annotation.NonNull;
import android.text.TextUtils;

import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import app.elretec.ImageLoaderWrapperImpl;
import app.media.AvatarImageLoader;
import app.notification.NotificationHelper;
import app.services.AppServices;
import com.gartabex.util.Logger;

import java.io.File;

/**
 * Utility helper for thumbnails
 */
public class ThumbnailUtil {
    /**
     * Target edge in pixels: both sides for square thumbnails, and the height for aspect-ratio
     * ones.
     */
    public static final int THUMBNAIL_SIZE = 96;
    public static final String TAG = ThumbnailUtil.class.getSimpleName();

    public static void clearThumbnailCache(Context context) {
        // Clears Ion's shared HTTP response cache, so later loads of the same URLs are fetched
        // again.
        Ion.getDefault(context).configure().getResponseCache().clear();
    }

    public static Bitmap getSquareThumbnailForId(Context context, long gridViewImageId) {
        return getSquareThumbnailForId(context, gridViewImageId, true);
    }

    public static Bitmap getSquareThumbnailForId(Context context, long gridViewImageId, boolean calculateIfMissing) {
        // try to get the thumbnail from the image id, don't try to calculate it within this function
        if (calculateIfMissing == false && hasThumbnailForId(context, gridViewImageId) == false) {
            return null;
        }
        return MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), gridViewImageId, MediaStore.Images.Thumbnails.MICRO_KIND, new BitmapFactory.Options());
    }

    private static boolean hasThumbnailForId(Context context, long gridViewImageId) {
        String[] projection = {MediaStore.Images.Thumbnails.DATA};

        // Looks up the mini thumbnail row for the image and reports true only when its data path
        // names a file that exists; a null cursor, no row or a failing path check gives false.
        Cursor cursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(context.getContentResolver(), gridViewImageId,
                MediaStore.Images.Thumbnails.MINI_KIND, projection);

        boolean exists = false;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String thumbPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

                try {
                    File file = new File(thumbPath);
                    exists = file.exists();

                } catch (Exception e) {
                    // nothing we can do about it
                }
            }

            cursor.close();
        }

        return exists;
    }

    public static Bitmap getSquareThumbnail(Context context, String url) {
        return getThumbnail(context, url, false);
    }

    public static Bitmap getAspectRatioThumbnail(Context context, String url) {
        return getThumbnail(context, url, true);
    }

    private static Bitmap getThumbnail(Context context, String url, boolean isAspectRatio) {

        Bitmap bitmap = null;

        try {
            // get() blocks the calling thread until Ion finishes; any exception, including a
            // failed load, is logged and yields null.
            bitmap = getThumbnailFuture(context, url, isAspectRatio).get();
        } catch (Exception ex) {
            Logger.error(TAG, ex);
        }

        return bitmap;
    }

    public static void getSquareThumbnail(final Context context, final AppServices gartaBexAPI, @NonNull final String url, final String localFilePath, final NotificationHelper.BitmapCallback imageCallback) {
        getThumbnail(context, gartaBexAPI, url, localFilePath, false, imageCallback);
    }

    public static void getAspectRatioThumbnail(final Context context, final AppServices gartaBexAPI, @NonNull final String url, final String localFilePath, final NotificationHelper.BitmapCallback imageCallback) {
        getThumbnail(context, gartaBexAPI, url, localFilePath, true, imageCallback);
    }

    private static void getThumbnail(final Context context, final AppServices gartaBexAPI, @NonNull final String url, final String localFilePath, final boolean keepAspectRatio, final NotificationHelper.BitmapCallback imageCallback) {
        // first we try to get the cached path

        String path;
        // in case the url is a local file path, we should use it directly rather than load the URI from cache
        if (url.startsWith("/") && TextUtils.isEmpty(localFilePath)) {
            path = url;
        } else {
            path = ((AvatarImageLoader) ((ImageLoaderWrapperImpl) gartaBexAPI.getImageLoaderService()).delegate).dataSource.resolvePath(url);
        }

        // if we found a cached image
        if (!TextUtils.isEmpty(path)) {
            // Kept so the callback can tell whether the failed load used the original url or a
            // resolved cached path.
            final String retryPath = path;

            getThumbnailFuture(context, path, keepAspectRatio).setCallback(new FutureCallback<Bitmap>() {
                @Override
                public void onCompleted(Exception e, Bitmap result) {
                    if (result == null) {
                        // A failed cached path falls back to the network; when the path was the
                        // url itself there is nothing else to try, so failure is reported.
                        if ((retryPath.equals(url)) == false) {
                            // if cached image failed, try again
                            getThumbnailViaNetwork(gartaBexAPI, url, localFilePath, keepAspectRatio, imageCallback);
                        } else {
                            if (imageCallback != null) {
                                imageCallback.onFailure();
                            }
                        }
                    } else {
                        if (imageCallback != null) {
                            imageCallback.onBitmapLoaded(result);
                        }
                    }
                }
            });
        } else {
            // An empty resolved path means no cached copy exists, so the image loader fetches the
            // image.
            getThumbnailViaNetwork(gartaBexAPI, url, localFilePath, keepAspectRatio, imageCallback);
        }
    }

    private static void getThumbnailViaNetwork(final AppServices gartaBexAPI, String url, String localFilePath, final boolean keepAspectRatio,
                                               final NotificationHelper.BitmapCallback imageCallback) {
        // Not found in cache, must load from Network
        ((ImageLoaderWrapperImpl) gartaBexAPI.getImageLoaderService()).getImageBitmapForNotification(url, localFilePath, new NotificationHelper.BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {

                // A null or zero-sized bitmap becomes a failure before any arithmetic, which also
                // keeps the height division below away from zero.
                if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
                    onFailure();
                    return;
                }

                int trimWidth;
                int trimHeight;

                // if we want to keep the aspect ratio, then crop the height and keep the width ratio
                // if not, we will crop the width and height to a square
                if (keepAspectRatio) {
                    // Width keeps the source ratio at a height of 96: a 400 by 300 image gives
                    // round(96 * 400 / 300f) = 128 by 96, and a 300 by 400 image gives 72 by 96.
                    trimWidth = Math.round((THUMBNAIL_SIZE * bitmap.getWidth()) / (float) bitmap.getHeight());
                    trimHeight = THUMBNAIL_SIZE;
                } else {
                    trimWidth = trimHeight = THUMBNAIL_SIZE;
                }

                // extractThumbnail scales and center-crops to the requested size, so in the square
                // case the longer side is cut off.
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, trimWidth, trimHeight);

                if (imageCallback != null) {
                    imageCallback.onBitmapLoaded(bitmap);
                }
            }

            @Override
            public void onFailure() {

                if (imageCallback != null) {
                    imageCallback.onFailure();
                }
            }
        });
    }

    private static Future<Bitmap> getThumbnailFuture(Context context, String path, boolean isAspectRatio) {

        // The aspect-ratio branch only fixes the height at 96 and scales the width to match; the
        // square branch center-crops to 96 by 96.
        Future<Bitmap> future = isAspectRatio ?
                // center portrait/landscape images
                Ion.with(context)
                        .load(path)
                        .withBitmap()
                        .resizeHeight(THUMBNAIL_SIZE)
                        .asBitmap() :

                // center crop to a square image
                Ion.with(context)
                        .load(path)
                        .withBitmap()
                        .centerCrop()
                        .resize(THUMBNAIL_SIZE, THUMBNAIL_SIZE)
                        .asBitmap();
        return future;
    }
}
