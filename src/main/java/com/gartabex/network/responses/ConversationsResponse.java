package com.gartabex.network.responses;

/**
 * A page of the message history: {"data": {"messages": [...]}}.
 */
public class ConversationsResponse extends Response<ConversationsResponse.ConversationHistory> {

    public ConversationsResponse() {
        super(ConversationHistory.class);
    }

    public static class ConversationHistory {
        private Data data;

        public Data getData() {
            return data;
        }
    }

    public static class Data {
        private Message[] messages;

        public Message[] getMessages() {
            return messages;
        }
    }

    /**
     * One stored message with its parties.
     */
    public static class Message {
        private String id;
        private String msgId;
        private String conversationId;
        private String fromJid;
        private String body;
        private String messageType;
        private long created;
        private String mediaURL;
        private String mediaSmsURL;
        private String mediaMimeType;
        private String mediaAssetType;
        private String mediaKey;
        private int messageStatus;
        private MessageParty[] messageParties;

        public String getId() {
            return id;
        }

        public String getMsgId() {
            return msgId;
        }

        public String getConversationId() {
            return conversationId;
        }

        public String getFromJid() {
            return fromJid;
        }

        public String getBody() {
            return body;
        }

        public String getMessageType() {
            return messageType;
        }

        public long getCreated() {
            return created;
        }

        public String getMediaURL() {
            return mediaURL;
        }

        public String getMediaSmsURL() {
            return mediaSmsURL;
        }

        public String getMediaMimeType() {
            return mediaMimeType;
        }

        public String getMediaAssetType() {
            return mediaAssetType;
        }

        public String getMediaKey() {
            return mediaKey;
        }

        public int getMessageStatus() {
            return messageStatus;
        }

        public void setMessageStatus(int messageStatus) {
            this.messageStatus = messageStatus;
        }

        public MessageParty[] getMessageParties() {
            return messageParties;
        }

        public boolean isGroupMMSMessage() {
            return messageType != null && messageType.startsWith("GROUP_MMS");
        }

        public boolean isGameMessage() {
            return messageType != null && messageType.startsWith("GAME_");
        }
    }

    public static class MessageParty {
        private String jid;
        private boolean sender;
        private boolean delivered;
        private boolean read;
        private boolean deleted;
        private long created;

        public String getJid() {
            return jid;
        }

        public boolean isSender() {
            return sender;
        }

        public boolean isDelivered() {
            return delivered;
        }

        public boolean isRead() {
            return read;
        }

        public boolean isDeleted() {
            return deleted;
        }

        public long getCreated() {
            return created;
        }
    }
}
