/*
 * Sends the accepting side's answer to a game invite. The body holds the session id, the
 * receiver's image URL and the receiver's encryption key under the JSON names in their
 * annotations. The url and method go unchanged to GartabexRequest.
 */
package com.gartabex.network.requests;

import com.google.gson.annotations.SerializedName;

public class AcceptGameGartabexRequest extends GartabexRequest<AcceptGameGartabexRequest.AcceptGameBody> {
    public AcceptGameGartabexRequest(String url, String method, AcceptGameBody acceptGameBody) {
        super(url, method, acceptGameBody);
    }

    public static class AcceptGameBody {
        @SerializedName("receiverEncryptionKey")
        public String receiverEncryptionKey;
        @SerializedName("receiverImageURL")
        public String receiverImageURL;
        @SerializedName("sessionID")
        public String sessionID;

        /**
         * All three parameters are Strings and their order differs from the field order, so
         * swapped arguments compile without error.
         */
        public AcceptGameBody(String sessionID, String receiverImageURL, String receiverEncryptionKey) {
            this.sessionID = sessionID;
            this.receiverImageURL = receiverImageURL;
            this.receiverEncryptionKey = receiverEncryptionKey;
        }
    }
}
