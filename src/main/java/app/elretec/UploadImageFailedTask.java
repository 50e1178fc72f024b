/*
 * Carries one upload failure, its error code and the caller's extra data to a single listener, so
 * CallbackDispatcher can post the call as a task.
 */
package app.elretec;

import com.gartabex.multimedia.ImageLoaderListener;

public final class UploadImageFailedTask implements Runnable {
    public final ImageLoaderListener listener;
    public final int errorCode;
    public final Object callback;

    public UploadImageFailedTask(ImageLoaderListener listener, int errorCode, Object callback) {
        this.listener = listener;
        this.errorCode = errorCode;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // The callback field holds the extraData given to uploadImage.
        listener.onUploadImageFailed(errorCode, callback);
    }
}
