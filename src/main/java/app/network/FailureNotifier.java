package app.network;

import callbacks.ImageCallback;

/** Runnable to notify ImageCallback.onError on the UI thread. */
public final class FailureNotifier implements Runnable {
    public final ImageCallback listener;

    public FailureNotifier(ImageCallback listener) {
        this.listener = listener;
    }

    /**
     * Holds the listener strongly, so it stays reachable until this runs.
     */
    @Override
    public final void run() {
        listener.onError();
    }
}
