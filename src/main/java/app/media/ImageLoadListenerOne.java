/*
 * Adapts an ImageCallback to an ImageLoaderListener and passes the stored tag back on both
 * outcomes, so the caller can match the result to its request.
 */
package app.media;

import callbacks.ImageCallback;

import com.gartabex.multimedia.ImageLoaderListener;

public final class ImageLoadListenerOne implements ImageCallback {
    public final ImageLoaderListener callback;
    public final Object tag;

    public ImageLoadListenerOne(ImageLoaderListener imageLoaderListener, Object tag) {
        this.callback = imageLoaderListener;
        this.tag = tag;
    }

    public void onError() {
        // Always reports error code -1; callback must be non-null.
        this.callback.onGetImageFailed(-1, this.tag);
    }

    public void onSuccess() {
        this.callback.onGetImageSuccess(this.tag);
    }
}
