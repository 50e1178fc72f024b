/*
 * Represents a chat message with ids, author, content, timestamp, type, status and a local flag.
 * equals and hashCode use only the message id and the conversation id, so a copy or a rebuilt
 * message with the same ids compares equal and hashes alike. The text constructor wraps the text
 * in MessageContentImpl, stamps the current time and sets the type to NORMAL; subclasses start
 * there and then overwrite the public messageType or the timestamp. copy uses the copy
 * constructor, which copies every field by reference.
 */
package com.gartabex.data.impl;

import com.gartabex.data.ContactMethod;
import com.gartabex.data.Message;
import com.gartabex.data.MessageContent;

import java.io.Serializable;

public class MessageImpl implements Message, Serializable {

    private String messageId;
    private String conversationId;
    private ContactMethod author;
    private MessageContent content;
    private long timestamp;
    /**
     * Starts as true, including for the no-argument constructor.
     */
    private boolean isLocalMessage = true;
    /**
     * Public so that subclasses assign it directly; it stays null after the no-argument
     * constructor.
     */
    public MessageType messageType;
    private int messageStatus;
    private String stickerName;
    private String stickerGroupPackId;

    /**
     * Leaves every field at its default: null ids, content and type, timestamp 0, status 0.
     */
    public MessageImpl(){
    }

    public MessageImpl(String messageId, String conversationId, ContactMethod author, String messageContent, boolean
            isLocalMessage) {
        super();
        this.messageId = messageId;
        this.conversationId = conversationId;
        this.author = author;
        this.content = new MessageContentImpl(messageContent, null);
        // Creation time in milliseconds; NpConvoMessageImpl replaces it after this constructor
        // returns.
        this.timestamp = System.currentTimeMillis();
        this.isLocalMessage = isLocalMessage;
        this.messageType = MessageType.NORMAL;
    }

    /**
     * Copies references, so author and content objects are shared between the original and the
     * copy; changing a shared content object shows in both.
     */
    public MessageImpl(MessageImpl messageImpl) {
        super();
        this.messageId = messageImpl.messageId;
        this.conversationId = messageImpl.conversationId;
        this.author = messageImpl.author;
        this.content = messageImpl.content;
        this.timestamp = messageImpl.timestamp;
        this.isLocalMessage = messageImpl.isLocalMessage;
        this.messageType = messageImpl.messageType;
        this.messageStatus = messageImpl.messageStatus;
        this.stickerName = messageImpl.stickerName;
        this.stickerGroupPackId = messageImpl.stickerGroupPackId;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }
        // instanceof rather than a class check, so a subclass instance can equal a plain
        // MessageImpl with the same ids.
        if (!(o instanceof MessageImpl)) {
            return false;
        }

        MessageImpl otherMessage = (MessageImpl) o;

        // A null id on the other message always gives false, so two distinct messages with null
        // ids are never equal.
        if (otherMessage.getId() == null || !otherMessage.getId().equals(messageId)) {
            return false;
        }

        // The conversation id follows the same rule: null on the other side gives false.
        return otherMessage.getConversationId() != null &&
                otherMessage.getConversationId().equals(conversationId);

    }

    @Override
    public int hashCode() {
        // Mixes both ids with null counted as 0; with both ids null the hash is 31 * (31 * 17) =
        // 16337.
        int hash = 17;
        hash = 31 * hash + (messageId == null ? 0 : messageId.hashCode());
        hash = 31 * hash + (conversationId != null ? conversationId.hashCode() : 0);
        return hash;
    }

    /**
     * Returns the shallow copy described at the copy constructor; MultiMediaMessageImpl overrides
     * it so that its media fields are kept.
     */
    public MessageImpl copy() {
        return new MessageImpl(this);
    }

    @Override
    public ContactMethod getAuthor() {
        return author;
    }

    @Override
    public MessageContent getContent() {
        return content;
    }

    @Override
    public String getConversationId() {
        return conversationId;
    }


    @Override
    public String getId() {
        return messageId;
    }

    @Override
    public int getMessageStatus() {
        return messageStatus;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public MessageType getType() {
        return messageType;
    }

    public boolean isLocalMessage() {
        return isLocalMessage;
    }


    public void markAsLocal(boolean isLocal) {
        this.isLocalMessage = isLocal;
    }

    public void setAuthor(ContactMethod author) {
        this.author = author;
    }

    public void setContent(MessageContent content) {
        this.content = content;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    @Override
    public void setMessageStatus(int messageStatus) {
        this.messageStatus = messageStatus;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
