package com.gartabex.network.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Request to resend the invite the an already created minigame.
 */
public class GameReplayRequest extends GartabexRequest<GameReplayRequest.Body> {

    /**
     * Create a new GameReplayRequest with the given parameters.
     *
     * @param url         the url for the request.
     * @param method      the http method to use for the request.
     * @param requestBody a Body with the request data.
     */
    public GameReplayRequest(String url, String method, Body requestBody) {
        // The Body is passed as is, with only a session id.
        super(url, method, requestBody);
    }

    /**
     * Object to use as body request in the body of the request.
     */
    public static class Body {
        /**
         * Pins the key "sessionID" against field renames.
         */
        @SerializedName("sessionID")
        private String sessionID;

        /**
         * Create a new Body with the given parameters.
         *
         * @param sessionID the id of the session to replay the invitation to.
         */
        public Body(String sessionID) {
            // A null session id is stored unchanged.
            this.sessionID = sessionID;
        }
    }

}
