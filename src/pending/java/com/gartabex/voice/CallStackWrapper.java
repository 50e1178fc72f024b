package com.gartabex.voice;

import java.util.HashMap;

/**
 * The VoIP engine the calling service drives.
 */
public interface CallStackWrapper {

    enum AudioSource {
        SPEAKER, EARPIECE, BLUETOOTH, MIC
    }

    /**
     * Hears what the engine does with calls.
     */
    interface CallStackListener {
        void onCalling(String address);

        void onCallStarted(String address);

        void onCallIncoming();

        void onCallUpdated();

        void onCallEnded(String address);

        void onCallFailed(String address);

        void onCallError(int errorCode, String message);

        void onConnectFailed();

        void onProxyFailed();

        void onAudioRouteChanged(AudioSource audioSource, boolean bluetoothConnected);
    }

    /**
     * Hears that the engine could not start.
     */
    interface Listener {
        void onInitializationFailed();
    }

    /**
     * Adds SIP headers to an outgoing call.
     */
    interface HeaderProvider {
        HashMap<String, String> buildHeaders(String toAddress);
    }

    void onBackgrounded();

    void onForegrounded();

    void onLoggedOut();
}
