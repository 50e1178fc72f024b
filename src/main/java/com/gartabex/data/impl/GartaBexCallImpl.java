/*
 * Holds the state of one call: the other party's address, direction, host, pick-up id, rate, start
 * and end times, a mutable call state and an optional caller persona. The address, display name,
 * direction and host are final and fixed at construction. The other fields can be changed later
 * through setters. getDisplayString prefers the attached caller's name over the name given at
 * construction, so attaching a caller changes what the call shows.
 */
package com.gartabex.data.impl;

import com.gartabex.data.GartaBexCall;
import com.gartabex.data.Persona;
import com.gartabex.data.RateData;
import com.gartabex.util.StringUtils;

public class GartaBexCallImpl implements GartaBexCall {


    private final String otherPartyAddress;
    private CallState callState;
    /**
     * Null until setCaller is called; the constructor never sets it.
     */
    private Persona caller;
    private final String displayName;
    private final boolean isIncomingCall;
    /**
     * Defaults to false until setTerminatedBySelf is called; endTime likewise stays 0 until
     * setEndTime.
     */
    private boolean terminatedBySelf;
    private String pickUpId;
    private final String callHost;
    private RateData callingRate;
    private long startTime;
    private long endTime;


    public GartaBexCallImpl(CallState callState, String otherPartyAddress,
                            String displayString, boolean isIncomingCall, RateData callingRates, long startTime, String pickUpId, String callHost) {
        // The displayString argument is stored as displayName, the fallback that getDisplayString
        // uses when no caller name is available.
        this.callState = callState;
        this.otherPartyAddress = otherPartyAddress;
        this.displayName = displayString;
        this.isIncomingCall = isIncomingCall;
        this.callingRate = callingRates;
        this.startTime = startTime;
        this.pickUpId = pickUpId;
        this.callHost = callHost;
    }

    @Override
    public String getDisplayString() {
        // The caller's name wins only when a caller is attached and its name is non-empty;
        // otherwise the name given at construction is used, and when both are empty the result is
        // "". For example, a caller whose name is "" and a displayName of "Bob" gives "Bob".
        if (caller != null && !StringUtils.isEmpty(caller.getDisplayString())) {
            return caller.getDisplayString();
        } else if (!StringUtils.isEmpty(displayName)) {
            return displayName;
        } else {
            return "";
        }
    }

    @Override
    public String toString() {
        // Appends the caller last, through the persona's own toString.
        return "GartaBexCallImpl{" +
                "callState=" + callState +
                ", otherPartyAddress='" + otherPartyAddress + '\'' +
                ", displayName='" + displayName + '\'' +
                ", isIncomingCall=" + isIncomingCall +
                ", terminatedBySelf=" + terminatedBySelf +
                ", pickUpId='" + pickUpId + '\'' +
                ", callHost='" + callHost + '\'' +
                ", callingRate=" + callingRate +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", caller=" + caller +
                '}';
    }

    @Override
    public String getCallHost() {
        return callHost;
    }

    @Override
    public CallState getCallState() {
        return callState;
    }

    @Override
    public Persona getCaller() {
        return caller;
    }

    public RateData getCallingRate() {
        return callingRate;
    }

    public long getEndTime() {
        return endTime;
    }

    @Override
    public String getOtherPartyAddress() {
        return otherPartyAddress;
    }

    @Override
    public String getPickUpId() {
        return pickUpId;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public boolean isIncomingCall() {
        return isIncomingCall;
    }

    public boolean isTerminatedBySelf() {
        return terminatedBySelf;
    }

    public void setCallState(CallState callState) {
        this.callState = callState;
    }

    @Override
    public void setCaller(Persona caller) {
        this.caller = caller;
    }

    public void setCallingRate(RateData callingRate) {
        this.callingRate = callingRate;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    @Override
    public void setPickUpId(String pickUpId) {
        this.pickUpId = pickUpId;

    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTerminatedBySelf(boolean terminatedBySelf) {
        this.terminatedBySelf = terminatedBySelf;
    }


}
