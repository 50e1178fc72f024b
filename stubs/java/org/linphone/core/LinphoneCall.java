// Stand-in for the Linphone VoIP engine (org.linphone legacy Java API): only the members the app calls.
// It contacts nothing; see LinphoneCoreImpl for how calls move through their states.
package org.linphone.core;

public interface LinphoneCall {
    enum State {
        Idle, IncomingReceived, OutgoingInit, OutgoingProgress, OutgoingRinging, OutgoingEarlyMedia,
        Connected, StreamsRunning, Pausing, Paused, Resuming, Refered, Error, CallEnd, PausedByRemote,
        CallUpdatedByRemote, CallIncomingEarlyMedia, CallUpdating, CallReleased
    }

    State getState();

    LinphoneAddress getRemoteAddress();

    LinphoneCallParams getRemoteParams();

    LinphonePlayer getPlayer();

    ErrorInfo getErrorInfo();

    LinphoneCallStats getAudioStats();

    boolean isEchoLimiterEnabled();

    void enableEchoLimiter(boolean enable);
}
