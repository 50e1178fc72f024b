package com.gartabex.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Delivers the outcome of background work on the main thread: a success payload to
 * handleSuccessMessage, a failure (usually an error code) to onFailure.
 */
public abstract class BaseResponseHandler extends Handler {

    private static final int SUCCESS = 0;
    private static final int FAILURE = 1;

    protected BaseResponseHandler() {
        super(Looper.getMainLooper());
    }

    public void sendSuccessMessage(Object payload) {
        sendMessage(obtainMessage(SUCCESS, payload));
    }

    public void sendFailureMessage(Object failure) {
        sendMessage(obtainMessage(FAILURE, failure));
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == SUCCESS) {
            handleSuccessMessage(message.obj);
        } else if (message.what == FAILURE) {
            onFailure(message.obj);
        }
    }

    protected abstract void handleSuccessMessage(Object message);

    protected abstract void onFailure(Object failure);
}
