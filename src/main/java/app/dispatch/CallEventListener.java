/*
 * Turns call-stack notifications into callbacks that run on one looper's thread. Each final notify
 * method wraps its arguments in a runnable and posts it to handler, and that runnable then calls
 * the matching on method; subclasses override those, and the defaults do nothing or only log. The
 * handler is bound once, in a constructor, to the creating thread's looper or to the one passed
 * in. Callbacks therefore run on that thread in posting order, not on the caller's thread.
 */
package app.dispatch;

import android.os.Handler;
import android.os.Looper;

import app.events.BaseCallEventListener;

import com.gartabex.data.GartaBexCall;
import com.gartabex.util.LogHelper;
import com.gartabex.voice.CallStackWrapper;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Re-posts call events to the handler of the creating thread, where the overridable callbacks run.
 */
public class CallEventListener extends BaseCallEventListener {
    public static final int DEFAULT_WHAT = 0;
    /**
     * Left null when the constructor gets no looper; only the constructors set it.
     */
    public Handler handler;

    /**
     * Binds to the calling thread's looper, so build the listener on a looper thread, such as the
     * main thread, to have callbacks run there.
     */
    public CallEventListener() {
        Looper looper = Looper.myLooper();
        if (looper != null) {
            this.handler = new Handler(Looper.myLooper());
        }
    }

    public CallEventListener(Looper looper) {
        super();
        if (looper != null) {
            this.handler = new Handler(looper);
        }
    }

    @Override
    public final void notifyAudioSourceChanged(CallStackWrapper.AudioSource audioSource, boolean bluetoothConnected) {
        // The audio change is posted as a separate runnable that receives this listener, both
        // arguments and the constant 3, rather than as a lambda.
        handler.post(new com.zalnomex.core.contentmanagement.DeferredActionRunnable(this, audioSource, bluetoothConnected, 3));
    }

    @Override
    public final void notifyParticipantsUpdated(ArrayList<String> participatedIds) {
        handler.post(() -> onParticipantsUpdated(participatedIds));
    }

    @Override
    public final void notifyCallStarted() {
        handler.post(() -> onCallStarted());
    }

    @Override
    public final void notifyCallEnded() {
        handler.post(() -> onCallEnded());
    }

    @Override
    public final void notifyCallRejected(GartaBexCall call) {
        handler.post(() -> onCallRejected(call));
    }

    @Override
    public final void notifyCallHeld(GartaBexCall call) {
        handler.post(() -> onCallHeld(call));
    }

    @Override
    public final void notifyCallMissed(GartaBexCall call) {
        handler.post(() -> onCallMissed(call));
    }

    @Override
    public final void notifySignalStrength(int signalStrength) {
        handler.post(() -> onSignalStrength(signalStrength));
    }

    @Override
    public final void notifyCallDropped(GartaBexCall call) {
        handler.post(() -> onCallDropped(call));
    }

    /**
     * Ringing is the one notification that posts nothing, so no callback follows it.
     */
    @Override
    public final void notifyCallRinging() {
    }

    @Override
    public final void notifyStatusChanged(int statusCode) {
        handler.post(() -> onStatusChanged(statusCode));
    }

    @Override
    public final void notifyCallAnswered(GartaBexCall call) {
        handler.post(() -> onCallAnswered(call));
    }

    @Override
    public final void notifyIntegerReceived(int value) {
        // The int is boxed to Integer for onIntegerReceived.
        handler.post(() -> onIntegerReceived(value));
    }

    /**
     * The default reaction to an audio change only writes a debug log; override it to act on the
     * change.
     */
    public void handleAudioSource(CallStackWrapper.AudioSource audioSource, boolean bln) {
        Objects.toString(audioSource);
        LogHelper.logDebug();
    }

    public void onCallStarted() {
    }

    public void onCallEnded() {
    }

    public void onParticipantsUpdated(ArrayList<String> participatedIds) {

    }

    public void onCallRejected(GartaBexCall gartaBexCall) {

    }

    public void onCallHeld(GartaBexCall gartaBexCall) {

    }

    public void onCallMissed(GartaBexCall gartaBexCall) {

    }

    /**
     * Takes a boxed Integer; the int from notifySignalStrength is autoboxed when the posted lambda
     * runs.
     */
    public void onSignalStrength(Integer signalStrength) {

        LogHelper.logDebug();
    }

    public void onCallDropped(GartaBexCall gartaBexCall) {

    }

    public void onStatusChanged(int statusCode) {

    }

    public void onCallAnswered(GartaBexCall gartaBexCall) {

    }

    public void onIntegerReceived(Integer n) {

    }
}
