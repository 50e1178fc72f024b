package com.gartabex.data;

/**
 * A received message shown on the quick-reply screen.
 */
public class QuickReply {

    private final String conversationId;
    private final String messageId;
    private final String messageTitle;
    private final String messageText;
    private final long messageTimeStamp;
    private final Persona senderPersona;

    public QuickReply(String conversationId, String messageId, String messageTitle, String messageText,
                      long messageTimeStamp, Persona senderPersona) {
        this.conversationId = conversationId;
        this.messageId = messageId;
        this.messageTitle = messageTitle;
        this.messageText = messageText;
        this.messageTimeStamp = messageTimeStamp;
        this.senderPersona = senderPersona;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public String getMessageText() {
        return messageText;
    }

    public long getMessageTimeStamp() {
        return messageTimeStamp;
    }

    public Persona getSenderPersona() {
        return senderPersona;
    }
}
