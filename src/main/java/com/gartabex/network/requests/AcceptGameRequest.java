package com.gartabex.network.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Request to accept a game session.
 */
public class AcceptGameRequest extends GartabexRequest<AcceptGameRequest.AcceptGameBody> {

    /**
     * Create a new AcceptGameRequest with the given parameters.
     *
     * @param url         the url for the request.
     * @param method      the http method to use for the request.
     * @param requestBody a AcceptGameBody with the request data.
     */
    public AcceptGameRequest(String url, String method, AcceptGameBody requestBody) {
        // The body object is passed as is. Each of its three values may be null.
        super(url, method, requestBody);
    }

    /**
     * Data object to use as request body in the AcceptGameRequest.
     */
    public static class AcceptGameBody {
        /**
         * Pins the JSON key, so renaming the Java field does not change the wire format.
         */
        @SerializedName("sessionID")
        private String sessionID;
        /**
         * The key matches the field name. It stays fixed if the field is renamed.
         */
        @SerializedName("receiverImageURL")
        private String receiverImageURL;
        @SerializedName("receiverEncryptionKey")
        private String receiverEncryptionKey;

        /**
         * Create a AcceptGameBody data object with the given parameters.
         *
         * @param sessionID             the session of the game.
         * @param receiverImageURL      the image of the receiver.
         * @param receiverEncryptionKey the encryption key of the receiver for the url.
         */
        public AcceptGameBody(String sessionID, String receiverImageURL, String receiverEncryptionKey) {
            // All three values are Strings, so passing them in the wrong order still compiles and
            // silently mixes the fields.
            this.sessionID = sessionID;
            this.receiverImageURL = receiverImageURL;
            this.receiverEncryptionKey = receiverEncryptionKey;
        }
    }

}
