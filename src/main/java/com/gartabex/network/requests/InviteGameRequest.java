package com.gartabex.network.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Request to send an invite to play a game against somebody to the server.
 */
public class InviteGameRequest extends GartabexRequest<InviteGameRequest.InviteGameBody> {

    /**
     * Create a new InviteGameRequest with the given parameters.
     *
     * @param url         the url for the request.
     * @param method      the http method to use for the request.
     * @param requestBody a InviteGameBody with the request data.
     */
    public InviteGameRequest(String url, String method, InviteGameBody requestBody) {
        // The InviteGameBody is passed unchanged as the body.
        super(url, method, requestBody);
    }

    /**
     * Data object to use as request body in the InviteGameRequest.
     */
    public static class InviteGameBody {
        /**
         * The JSON keys are pinned, so renaming fields keeps the wire format.
         */
        @SerializedName("inviterJid")
        private String inviterJid;
        @SerializedName("invitedJid")
        private String invitedJid;
        @SerializedName("senderImageURL")
        private String senderImageURL;
        /**
         * The key is "senderEncryptionKey" regardless of the Java field name.
         */
        @SerializedName("senderEncryptionKey")
        private String senderEncryptionKey;

        /**
         * Create a InviteGameBody data object with the given parameters.
         *
         * @param inviterJid          the user that does the invitation.
         * @param invitedJid          the user to send the invite to.
         * @param senderImageUrl      the image for the sender of the invitation.
         * @param senderEncryptionKey the image encryption key for the url path.
         */
        public InviteGameBody(String inviterJid, String invitedJid, String senderImageUrl, String senderEncryptionKey) {
            // Four Strings in a row, so swapped inviter and invited jids compile silently.
            this.inviterJid = inviterJid;
            this.invitedJid = invitedJid;
            // The parameter senderImageUrl lands in senderImageURL and goes out as
            // "senderImageURL".
            this.senderImageURL = senderImageUrl;
            this.senderEncryptionKey = senderEncryptionKey;
        }
    }

}
