/*
 * Carries one avatar-bitmap failure to a single listener, so CallbackDispatcher can post the call
 * as a task.
 */
package app.elretec;

import com.gartabex.multimedia.ImageLoaderListener;

public final class AvatarBitmapFailedTask implements Runnable {
    public final ImageLoaderListener listener;
    public final int scheme;
    public final Object receiver;

    public AvatarBitmapFailedTask(ImageLoaderListener listener, int scheme, Object receiver) {
        this.listener = listener;
        this.scheme = scheme;
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        // Runs when the executor runs the task and passes the stored scheme and receiver on
        // unchanged.
        listener.onGetAvatarBitmapFailed(scheme, receiver);
    }
}
