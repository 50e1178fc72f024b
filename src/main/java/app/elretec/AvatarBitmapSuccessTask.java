/*
 * Carries one avatar-bitmap success to a single listener, so CallbackDispatcher can post the call
 * as a task.
 */
package app.elretec;

import com.gartabex.multimedia.ImageLoaderListener;

public final class AvatarBitmapSuccessTask implements Runnable {
    public final ImageLoaderListener listener;
    public final Object receiver;
    public final Object source;

    public AvatarBitmapSuccessTask(ImageLoaderListener listener, Object receiver, Object source) {
        this.listener = listener;
        this.receiver = receiver;
        this.source = source;
    }

    @Override
    public final void run() {
        // Runs when the executor runs the task and passes the stored receiver and source in
        // constructor order.
        listener.onGetAvatarBitmapSuccess(receiver, source);
    }
}
