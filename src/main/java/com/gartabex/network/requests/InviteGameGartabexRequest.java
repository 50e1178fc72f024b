/*
 * Sends a game invite from one jid to another. The body also carries the sender's image URL and
 * encryption key, each under its annotated JSON name. The url and method pass straight to
 * GartabexRequest, and the body is built separately by the caller.
 */
package com.gartabex.network.requests;

import com.google.gson.annotations.SerializedName;

public class InviteGameGartabexRequest extends GartabexRequest<InviteGameGartabexRequest.InviteGameBody> {
    public InviteGameGartabexRequest(String url, String method, InviteGameBody inviteGameBody) {
        super(url, method, inviteGameBody);
    }

    public static class InviteGameBody {
        @SerializedName("invitedJid")
        public String invitedJid;
        @SerializedName("inviterJid")
        public String inviterJid;
        @SerializedName("senderEncryptionKey")
        public String senderEncryptionKey;
        @SerializedName("senderImageURL")
        public String senderImageURL;

        /**
         * The order is inviter, invited, image URL, key. All four are Strings, so mixing up
         * inviter and invited compiles silently.
         */
        public InviteGameBody(String inviterJid, String invitedJid, String senderImageURL, String senderEncryptionKey) {
            this.inviterJid = inviterJid;
            this.invitedJid = invitedJid;
            this.senderImageURL = senderImageURL;
            this.senderEncryptionKey = senderEncryptionKey;
        }
    }
}
