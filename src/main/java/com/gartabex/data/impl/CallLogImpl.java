package com.gartabex.data.impl;

import com.gartabex.data.CallLog;
import com.gartabex.data.ContactMethod;

/**
 * One call of the history. Two entries are equal when their call ids match.
 */
public class CallLogImpl implements CallLog {

    /**
     * The backend's id of the history entry.
     */
    private String id;
    private String callId;
    private long callTimeStamp;
    private CallType callType;
    private boolean read;
    private int duration;
    private double cost;
    private String otherPartyAddress;
    private ContactMethod otherPartyContactMethod;
    private String conversationId;
    private boolean selected;

    public CallLogImpl() {
    }

    public CallLogImpl(String otherPartyAddress, CallType callType, long callTimeStamp) {
        this.otherPartyAddress = otherPartyAddress;
        this.callType = callType;
        this.callTimeStamp = callTimeStamp;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    @Override
    public long getCallTimeStamp() {
        return callTimeStamp;
    }

    public void setCallTimeStamp(long callTimeStamp) {
        this.callTimeStamp = callTimeStamp;
    }

    @Override
    public CallType getCallType() {
        return callType;
    }

    public void setCallType(CallType callType) {
        this.callType = callType;
    }

    @Override
    public boolean isRead() {
        return read;
    }

    @Override
    public void setAsRead(boolean read) {
        this.read = read;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public double getCost() {
        return cost;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    @Override
    public String getOtherPartyAddress() {
        return otherPartyAddress;
    }

    public void setOtherPartyAddress(String otherPartyAddress) {
        this.otherPartyAddress = otherPartyAddress;
    }

    @Override
    public ContactMethod getOtherPartyContactMethod() {
        return otherPartyContactMethod;
    }

    public void setOtherPartyContactMethod(ContactMethod otherPartyContactMethod) {
        this.otherPartyContactMethod = otherPartyContactMethod;
    }

    @Override
    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return o instanceof CallLogImpl && callId != null && callId.equals(((CallLogImpl) o).callId);
    }

    @Override
    public int hashCode() {
        return callId == null ? 0 : callId.hashCode();
    }
}
