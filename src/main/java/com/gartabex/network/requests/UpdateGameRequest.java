/*
 * Builds a game-update request whose body holds a session ID, jid and state, each mapped to a
 * fixed JSON key through Gson's SerializedName.
 */
package com.gartabex.network.requests;

import com.google.gson.annotations.SerializedName;

public class UpdateGameRequest extends GartabexRequest<UpdateGameRequest.UpdateGameBody> {

    public UpdateGameRequest(String requestUrl, String requestMethod, UpdateGameBody reqBody) {
        super(requestUrl, requestMethod, reqBody);
    }

    /**
     * The private fields have no getters and only the constructor sets them, so Gson has to read
     * them by reflection.
     */
    public static class UpdateGameBody {

        @SerializedName("sessionID")
        private String sessionID;
        @SerializedName("jid")
        private String jid;
        @SerializedName("state")
        private String state;

        public UpdateGameBody(String sessionID, String jid, String state) {
            this.sessionID = sessionID;
            this.jid = jid;
            this.state = state;
        }
    }

}
