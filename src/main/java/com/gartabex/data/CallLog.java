package com.gartabex.data;

/**
 * One entry of the call history.
 */
public interface CallLog {

    enum CallType {
        INCOMING, OUTGOING, MISSED, VOICEMAIL
    }

    String getCallId();

    long getCallTimeStamp();

    CallType getCallType();

    boolean isRead();

    void setAsRead(boolean read);

    int getDuration();

    double getCost();

    ContactMethod getOtherPartyContactMethod();

    String getOtherPartyAddress();

    String getConversationId();

    boolean isSelected();

    void setSelected(boolean selected);
}
