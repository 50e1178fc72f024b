/*
 * Adapts an ImageCallback to an ImageLoaderListener and echoes the stored tag on success and on
 * failure.
 */
package app.media;

import callbacks.ImageCallback;

import com.gartabex.multimedia.ImageLoaderListener;

public final class ImageLoadListenerThree implements ImageCallback {
    public final ImageLoaderListener callback;
    public final Object tag;

    public ImageLoadListenerThree(ImageLoaderListener callback, Object tag) {
        this.callback = callback;
        this.tag = tag;
    }

    public void onError() {
        // Failure always carries code -1; callback is not null-checked, so it must be set.
        this.callback.onGetImageFailed(-1, this.tag);
    }

    public void onSuccess() {
        this.callback.onGetImageSuccess(this.tag);
    }
}
