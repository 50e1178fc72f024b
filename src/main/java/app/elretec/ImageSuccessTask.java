/*
 * Carries one image success to a single listener, so CallbackDispatcher can post the call as a
 * task.
 */
package app.elretec;

import com.gartabex.multimedia.ImageLoaderListener;

public final class ImageSuccessTask implements Runnable {
    public final ImageLoaderListener listener;
    public final Object receiver;

    public ImageSuccessTask(ImageLoaderListener listener, Object receiver) {
        this.listener = listener;
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        // Runs when the executor runs the task.
        listener.onGetImageSuccess(receiver);
    }
}
