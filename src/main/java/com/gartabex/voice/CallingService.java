package com.gartabex.voice;

import com.gartabex.data.CallLog;

import java.util.ArrayList;

/**
 * Places and receives calls and keeps the call history.
 *
 * @param <L> the listener type that hears call events
 */
public interface CallingService<L> {

    /**
     * How the address of a call is to be read.
     */
    enum CallAddressType {
        JID, PSTN, UNKNOWN
    }

    void addListener(L listener);

    void removeListener(L listener);

    ArrayList<CallLog> getCallLogs();

    /**
     * Starts a call to the address, shown under the display name.
     */
    void sendMessageTo(String address, String displayName);

    boolean isActiveCall();
}
