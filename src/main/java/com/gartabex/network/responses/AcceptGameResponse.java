/*
 * Response type for accepting a game. The constructor hands Response the body class, and the body
 * mirrors the server's JSON. Every field is a String, so any key missing from the reply leaves its
 * field null and its getter returns null. The getters return the fields as they are. The body uses
 * the same JSON keys as InviteGameResponse.InviteGameBody, including both sender and receiver
 * image URLs and keys, but it is a separate type.
 */
package com.gartabex.network.responses;

import com.google.gson.annotations.SerializedName;

public class AcceptGameResponse extends Response<AcceptGameResponse.AcceptGameResponseBody> {
    public AcceptGameResponse() {
        // The class literal gives Response the body type at runtime. The generic parameter alone
        // can't do this because of type erasure.
        super(AcceptGameResponseBody.class);
    }

    /**
     * Holds both the inviter and invited jids plus a separate jid, and both sides' image URLs and
     * encryption keys.
     */
    public static class AcceptGameResponseBody {
        @SerializedName("gameID")
        public String gameID;
        @SerializedName("invitedJid")
        public String invitedJid;
        @SerializedName("inviterJid")
        public String inviterJid;
        @SerializedName("jid")
        public String jid;
        @SerializedName("receiverEncryptionKey")
        public String receiverEncryptionKey;
        @SerializedName("receiverImageURL")
        public String receiverImageURL;
        @SerializedName("senderEncryptionKey")
        public String senderEncryptionKey;
        @SerializedName("senderImageURL")
        public String senderImageURL;
        @SerializedName("sessionID")
        public String sessionID;
        @SerializedName("state")
        public String state;
        @SerializedName("userID")
        public String userID;

        public String getGameID() {
            return this.gameID;
        }

        public String getInvitedJid() {
            return this.invitedJid;
        }

        public String getInviterJid() {
            return this.inviterJid;
        }

        public String getJid() {
            return this.jid;
        }

        public String getReceiverEncryptionKey() {
            return this.receiverEncryptionKey;
        }

        public String getReceiverImageURL() {
            return this.receiverImageURL;
        }

        public String getSenderEncryptionKey() {
            return this.senderEncryptionKey;
        }

        public String getSenderImageURL() {
            return this.senderImageURL;
        }

        public String getSessionID() {
            return this.sessionID;
        }

        public String getState() {
            return this.state;
        }

        public String getUserID() {
            return this.userID;
        }
    }
}
