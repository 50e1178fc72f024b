/*
 * Carries one image failure and its error code to a single listener, so CallbackDispatcher can
 * post the call as a task.
 */
package app.elretec;

import com.gartabex.multimedia.ImageLoaderListener;

public final class ImageFailedTask implements Runnable {
    public final ImageLoaderListener listener;
    public final int errorCode;
    public final Object receiver;

    public ImageFailedTask(ImageLoaderListener listener, int errorCode, Object receiver) {
        this.listener = listener;
        this.errorCode = errorCode;
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        // Runs when the executor runs the task and passes the stored values unchanged.
        listener.onGetImageFailed(errorCode, receiver);
    }
}
