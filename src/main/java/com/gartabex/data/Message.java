package com.gartabex.data;

/**
 * A chat message of a conversation.
 */
public interface Message {

    enum MessageType {
        NORMAL, PICTURE_FILE, VIDEO_FILE, VOICE_FILE, GIF_FILE
    }

    ContactMethod getAuthor();

    MessageContent getContent();

    String getConversationId();

    String getId();

    int getMessageStatus();

    void setMessageStatus(int messageStatus);

    long getTimestamp();

    MessageType getType();
}
