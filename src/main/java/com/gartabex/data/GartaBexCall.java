package com.gartabex.data;

/**
 * A voice call with another party.
 */
public interface GartaBexCall {

    enum CallState {
        INITIATING, INITIATED, INCOMING, CONNECTING, CONNECTED, TERMINATED, FAILED, UNKNOWN
    }

    /**
     * How a call is priced: ORIGINATION for a call placed, TERMINATION for one received.
     */
    enum CallType {
        ORIGINATION, TERMINATION
    }

    String getDisplayString();

    String getCallHost();

    CallState getCallState();

    Persona getCaller();

    String getOtherPartyAddress();

    String getPickUpId();

    long getStartTime();

    boolean isIncomingCall();

    void setCaller(Persona caller);

    void setPickUpId(String pickUpId);
}
