package com.gartabex.network.responses;

/**
 * A page of the call history: {"data": {"voiceCalls": [...]}}.
 */
public class CallLogResponse extends Response<CallLogResponse.CallHistory> {

    public CallLogResponse() {
        super(CallHistory.class);
    }

    public static class CallHistory {
        private Data data;

        public Data getData() {
            return data;
        }
    }

    public static class Data {
        private VoiceCall[] voiceCalls;

        public VoiceCall[] getVoiceCalls() {
            return voiceCalls;
        }
    }

    /**
     * One call, with a voicemail's media when it has one.
     */
    public static class VoiceCall {
        private String id;
        private String callid;
        private String conversationId;
        private long created;
        private int duration;
        private double cost;
        private boolean missedCall;
        private String mediaUrl;
        private String mediaAssetType;
        private String mediaMimeType;
        private String mediaKey;
        private VoiceCallParty[] voiceCallParties;

        public String getId() {
            return id;
        }

        public String getCallid() {
            return callid;
        }

        public String getConversationId() {
            return conversationId;
        }

        public long getCreated() {
            return created;
        }

        public int getDuration() {
            return duration;
        }

        public double getCost() {
            return cost;
        }

        public boolean isMissedCall() {
            return missedCall;
        }

        public String getMediaUrl() {
            return mediaUrl;
        }

        public String getMediaAssetType() {
            return mediaAssetType;
        }

        public String getMediaMimeType() {
            return mediaMimeType;
        }

        public String getMediaKey() {
            return mediaKey;
        }

        public VoiceCallParty[] getVoiceCallParties() {
            return voiceCallParties;
        }
    }

    public static class VoiceCallParty {
        private String jid;
        private boolean caller;
        private boolean read;
        private boolean deleted;

        public String getJid() {
            return jid;
        }

        public boolean isCaller() {
            return caller;
        }

        public boolean isRead() {
            return read;
        }

        public boolean isDeleted() {
            return deleted;
        }
    }
}
