/*
 * Carries one finished upload and the caller's extra data to a single listener, so
 * CallbackDispatcher can post the call as a task.
 */
package app.elretec;

import com.gartabex.data.impl.ImageUpload;

import com.gartabex.multimedia.ImageLoaderListener;

public final class UploadImageSuccessTask implements Runnable {
    public final ImageLoaderListener listener;
    public final ImageUpload imageUpload;
    public final Object callback;

    public UploadImageSuccessTask(ImageLoaderListener listener, ImageUpload imageUpload, Object callback) {
        this.listener = listener;
        this.imageUpload = imageUpload;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Passes on the upload result and the extraData given to uploadImage unchanged.
        listener.onUploadImageSuccess(imageUpload, callback);
    }
}
