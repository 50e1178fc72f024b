package com.gartabex.voice;

import java.util.Map;

/**
 * The SIP call stack as the calling service sees it (implemented by app.call.LinphoneCallStack).
 */
public interface CallStackWrapper {

    enum AudioSource {
        EARPIECE, SPEAKER, BLUETOOTH
    }

    /**
     * Adds SIP headers to an outgoing call, e.g. the location headers of an emergency call.
     */
    interface HeaderProvider {
        Map<String, String> getHeaders(String toAddress);
    }

    /**
     * Call events of the stack, reported by the other party's address (user@domain).
     */
    interface CallStackListener {
        void onCallInitiated(String address);

        void onCallConnected(String address);

        void onCallEnded(String address);

        void onCallFailed(String address);

        void onCallError(int errorCode, String message);

        void onConnectFailed();

        void configurePayloadTypes();

        void onCallStackIdle();

        void onAudioSourceChanged(AudioSource audioSource, boolean bluetoothConnected);

        /** A SIP call came in. Incoming calls reach the app as pushes, so this is optional. */
        default void onCallIncoming() {
        }

        /** The other party updated the call (re-INVITE). */
        default void onCallUpdated() {
        }
    }

    void onCreateComplete();

    void onBackgrounded();

    void onForegrounded();

    void onLoggedOut();

    void destroy();
}
