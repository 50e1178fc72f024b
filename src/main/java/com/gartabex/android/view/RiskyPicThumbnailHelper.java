package com.gartabex.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lorlavel.textplus.R;
import app.notification.NotificationHelper;
import com.gartabex.android.util.ThumbnailUtil;
import com.gartabex.data.GameMessage;
import com.gartabex.data.Persona;
import app.services.AppServices;
import com.gartabex.util.Logger;

/**
 * Process-wide singleton that holds a small cache of 8px thumbnails keyed by source URL.
 */
public class RiskyPicThumbnailHelper {
    private static final String TAG = RiskyPicThumbnailHelper.class.getSimpleName();

    private static final RiskyPicThumbnailHelper INSTANCE = new RiskyPicThumbnailHelper();

    public static RiskyPicThumbnailHelper getInstance() {
        return INSTANCE;
    }

    private RiskyPicThumbnailHelper() {
    }

    private static final int MAX_CACHE_ENTRIES = 16;
    /**
     * The default LruCache sizeOf counts entries, not bytes, so at most 16 thumbnails are kept
     * whatever their size.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(MAX_CACHE_ENTRIES);

    public boolean isLandscape(Bitmap source) {
        // Landscape means width at least 1.25 times height, e.g. 125x100 is landscape but 120x100
        // is not. A null bitmap is never landscape.
        return !(source == null) && source.getWidth() >= source.getHeight() * 1.25;
    }

    /**
     * Creates and returns a thumbnail version of the specified bitmap, scaled round to 8px on the short edge, any excess length being cropped.
     * If the bitmap is landscape, the thumbnail will be rotated 90 degrees.
     * If the bitmap is null, or has no width / height, null will be returned.
     */
    public Bitmap getThumbnail(Bitmap source) {
        Bitmap result = null;
        // A zero width or height would divide by zero in the scaling below, so such bitmaps yield
        // null.
        if (!(source == null) && source.getWidth() > 0 && source.getHeight() > 0) {
            // determine scale for thumbnail
            int scaledWidth, scaledHeight;
            // Square and slightly wide images also take this branch, so they are scaled on the
            // height. They are rotated only if isLandscape also holds.
            if (source.getWidth() >= source.getHeight()) { // landscape
                scaledHeight = 8;
                // Example: 200x100 gives 16x8. 120x100 gives 10x8 and stays unrotated.
                scaledWidth = Math.round((float) (8 * source.getWidth()) / source.getHeight());
            } else { // portrait / square
                scaledWidth = 8;
                scaledHeight = Math.round((float) (8 * source.getHeight()) / source.getWidth());
            }
            // create thumbnail
            result = ThumbnailUtils.extractThumbnail(source, scaledWidth, scaledHeight);
            // rotate if landscape
            if (isLandscape(source)) {
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                // Turns the wide thumbnail upright, e.g. 16x8 becomes 8x16, so landscape sources
                // come back as portrait.
                result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);
            }
        }
        return result;
    }

    /**
     * Gets the 8px thumbnail for the specified game message, downloading it if necessary, and passed it back in the callback.
     * The thumbnail is created by scaling the source image rounds to 8px on the short edge, any excess length being cropped.
     * If the source image is landscape, the thumbnail will be rotated 90 degrees.
     */
    public void getThumbnail(Context context, AppServices gartaBexAPI, GameMessage gameMessage, final boolean myImage, final NotificationHelper.BitmapCallback callback) {
        final boolean useReceiverUrl = shouldUseReceiverUrl(gartaBexAPI, gameMessage, myImage);
        final String imageUrl = useReceiverUrl ? gameMessage.getReceiverUrl() : gameMessage.getImageUrl();
        final String imageKey = useReceiverUrl ? gameMessage.getReceiverKey() : gameMessage.getMediaKey();
        getThumbnail(context, gartaBexAPI, imageUrl, imageKey, callback);
    }

    public void getThumbnail(final Context context, final AppServices gartaBexAPI, final String url, final String key, final NotificationHelper.BitmapCallback imageCallback) {
        if (url == null) {
            if (imageCallback != null) {
                imageCallback.onFailure();
            }
            return;
        }
        // The cache is keyed by URL only, so a second request for the same URL with a different
        // key gets the cached thumbnail.
        Bitmap thumbnail = cache.get(url);
        if (thumbnail != null) {
            if (imageCallback != null) {
                imageCallback.onBitmapLoaded(thumbnail);
            }
        } else {
            // Nothing marks a fetch as in progress. Two requests for an uncached URL each start a
            // fetch, and the later put replaces the earlier entry.
            ThumbnailUtil.getAspectRatioThumbnail(context, gartaBexAPI, url, key, new NotificationHelper.BitmapCallback() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    Bitmap thumbnail = RiskyPicThumbnailHelper.this.getThumbnail(bitmap);
                    if (thumbnail != null) {
                        // Only successful thumbnails are cached. A failed URL is fetched again on
                        // the next request.
                        cache.put(url, thumbnail);
                        if (imageCallback != null) {
                            imageCallback.onBitmapLoaded(thumbnail);
                        }
                    } else {
                        if (imageCallback != null) {
                            imageCallback.onFailure();
                        }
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
    }

    /**
     * Helper method that fetches and scales and image to fit the specified ImageView
     */
    public void getThumbnailForView(final Context context, final AppServices gartaBexApi, final GameMessage gameMessage, final boolean myImage, final ImageView imageView) {
        getThumbnail(context, gartaBexApi, gameMessage, myImage, new NotificationHelper.BitmapCallback() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap) {
                Bitmap scaledBitmap = scaleThumbnailForView(context, bitmap, imageView);
                imageView.setImageBitmap(scaledBitmap);
            }

            @Override
            public void onFailure() {
                // set imageView to null to leave it in default state
                imageView.setImageBitmap(null);
            }
        });
    }

    /**
     * A helper method that focus fills the size of the target view while
     * preserving the aspect ratio of the source thumbnail.
     */
    public Bitmap scaleThumbnailForView(Context context, Bitmap thumbnail, View view) {
        if (thumbnail == null) {
            return null;
        }
        int targetWidth;
        int targetHeight;
        // A view that has not been laid out reports zero size. The dimension resources are used
        // instead.
        if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            targetWidth = view.getWidth();
            targetHeight = view.getHeight();
        } else {
            targetWidth = (int) context.getResources().getDimension(R.dimen.risky_pic_image_width);
            targetHeight = (int) context.getResources().getDimension(R.dimen.risky_pic_image_height);
        }
        return scaleThumbnailForSize(thumbnail, targetWidth, targetHeight);
    }

    /**
     * A helper method that focus fills the size of the target view while
     * preserving the aspect ratio of the source thumbnail.
     */
    public Bitmap scaleThumbnailForSize(Bitmap sourceThumbnail, int targetWidth, int targetHeight) {
        if (sourceThumbnail == null || sourceThumbnail.getWidth() <= 0 || sourceThumbnail.getHeight() <= 0) {
            return null;
        }
        Bitmap scaledBitmap = sourceThumbnail;
        float scaleWidth = (float) targetWidth / sourceThumbnail.getWidth();
        float scaleHeight = (float) targetHeight / sourceThumbnail.getHeight();
        // Taking the larger factor fills both target edges, and one edge may overflow. Example:
        // 8x16 into 100x100 gives scales 12.5 and 6.25, so the result is 100x200.
        float scale = Math.max(scaleWidth, scaleHeight);
        int scaledWidth = Math.round(sourceThumbnail.getWidth() * scale);
        int scaledHeight = Math.round(sourceThumbnail.getHeight() * scale);
        try {
            // Filtering is off, so the enlarged 8px thumbnail keeps blocky pixels instead of being
            // smoothed.
            scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, scaledWidth, scaledHeight, false);
        } catch (OutOfMemoryError e) {
            Logger.error(TAG, new Exception(e));
            // If memory runs out, the unscaled thumbnail is returned rather than null.
            return sourceThumbnail;
        }
        return scaledBitmap;
    }

    /**
     * The receiver URL is used when myImage differs from imageIsFromMyself. Example: myImage true
     * on an INVITE written by someone else gives true.
     */
    public boolean shouldUseReceiverUrl(AppServices gartaBexApi, GameMessage gameMessage, boolean myImage) {
        // is this the current user?
        Persona persona = gameMessage.getAuthor().getPersona();
        // Personas are compared by reference, not by equals.
        boolean isMyself = gartaBexApi.getUserService().isLoggedIn() && (persona == gartaBexApi.getUserService().getLoggedInUser().getCurrentPersona());
        // does the image author match myself?
        boolean imageIsFromMyself;
        // For ACCEPT the image counts as the viewer's when someone else wrote the message, and for
        // INVITE when the viewer did. Any other action counts as not the viewer's.
        if (gameMessage.getAction() == GameMessage.Action.ACCEPT) {
            imageIsFromMyself = !isMyself;
        } else if (gameMessage.getAction() == GameMessage.Action.INVITE) {
            imageIsFromMyself = isMyself;
        } else {
            imageIsFromMyself = false;
        }
        // XOR the results together to decide if we need to use the receiver url
        return (myImage ^ imageIsFromMyself);
    }
}
