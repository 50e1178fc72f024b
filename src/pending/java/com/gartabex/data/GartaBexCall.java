package com.gartabex.data;

/**
 * A voice call with another party.
 */
public interface GartaBexCall {

    enum CallState {
        INITIATING, INITIATED, INCOMING, CONNECTING, CONNECTED, TERMINATED, FAILED, UNKNOWN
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
