package com.gartabex.voice;

import app.dispatch.CallEventListener;

import com.gartabex.data.CallLog;

import java.util.ArrayList;

/**
 * Places and receives calls and keeps the call history.
 */
public interface CallingService {

    /**
     * How the address of a call is to be read.
     */
    enum CallAddressType {
        JID, PSTN, UNKNOWN
    }

    void addListener(CallEventListener listener);

    void removeListener(CallEventListener listener);

    ArrayList<CallLog> getCallLogs();

    /**
     * Starts a call to the address, shown under the display name.
     */
    void makeCall(String address, String displayName);

    int getActiveCallCount();

    default boolean hasActiveCall() {
        return getActiveCallCount() > 0;
    }
}
