package app.events;

import com.gartabex.data.GartaBexCall;
import com.gartabex.voice.CallStackWrapper;

import java.util.ArrayList;

/**
 * The call events the calling service sends to its listeners. app.dispatch.CallEventListener
 * re-posts each one to its handler thread.
 */
public abstract class BaseCallEventListener {

    public abstract void notifyAudioSourceChanged(CallStackWrapper.AudioSource audioSource, boolean bluetoothConnected);

    public abstract void notifyParticipantsUpdated(ArrayList<String> participatedIds);

    public abstract void notifyCallStarted();

    public abstract void notifyCallEnded();

    public abstract void notifyCallRejected(GartaBexCall call);

    public abstract void notifyCallHeld(GartaBexCall call);

    public abstract void notifyCallMissed(GartaBexCall call);

    public abstract void notifySignalStrength(int signalStrength);

    public abstract void notifyCallDropped(GartaBexCall call);

    public abstract void notifyCallRinging();

    public abstract void notifyStatusChanged(int statusCode);

    public abstract void notifyCallAnswered(GartaBexCall call);

    public abstract void notifyIntegerReceived(int value);
}
