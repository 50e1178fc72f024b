/*
 * Moves ElretecListener events from any thread onto the looper thread that built this object. Each
 * post method packs its payload into a Message with a code: 0 for a result, 1 for an error, 2 for
 * start and 3 for complete. The handler reads the code and calls the matching listener method on
 * its own thread, one message at a time, in send order.
 */
package app.dispatch;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.events.ElretecListener;

import java.util.Objects;

/**
 * Forwards listener callbacks to the looper of the thread that created this object.
 */
public abstract class MainThreadDispatcher extends ElretecListener {
    public Handler handler;

    /**
     * If the constructing thread has no looper, the handler stays null and every later post is
     * dropped.
     */
    public MainThreadDispatcher() {
        if (Looper.myLooper() != null) {
            this.handler = new Handler(Looper.myLooper()) {

                @Override
                public final void handleMessage(Message msg) {
                    ElretecListener elretecListener = MainThreadDispatcher.this;
                    Objects.requireNonNull(elretecListener);
                    switch (msg.what) {
                        case 0:
                            elretecListener.onResult(msg.obj);
                            return;
                        case 1:
                            Object error = msg.obj;
                            // A String error calls onErrorMessage, which does not receive the
                            // text; any other object, null included, goes to onError.
                            if (error instanceof String) {
                                elretecListener.onErrorMessage();
                                return;
                            } else {
                                elretecListener.onError(error);
                                return;
                            }
                        case 2:
                            elretecListener.onStart();
                            return;
                        case 3:
                            elretecListener.onComplete();
                            return;
                        // Unknown codes are ignored.
                        default:
                            return;
                    }
                }
            };
        }
    }

    /**
     * Takes a pooled Message from the handler when there is one; otherwise it builds a new
     * Message, which postMessage then drops.
     */
    public final Message createMessage(int what, Object obj) {
        Handler handler = this.handler;
        if (handler != null) {
            return handler.obtainMessage(what, obj);
        }
        Message message = new Message();
        message.what = what;
        message.obj = obj;
        return message;
    }

    public final void postMessage(Message message) {
        Handler handler = this.handler;
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    @Override
    public final void postError(Object message) {
        postMessage(createMessage(1, message));
    }

    @Override
    public final void postComplete() {
        postMessage(createMessage(3, null));
    }

    @Override
    public final void postStart() {
        postMessage(createMessage(2, null));
    }

    @Override
    public final void postResult(Object message) {
        postMessage(createMessage(0, message));
    }
}
