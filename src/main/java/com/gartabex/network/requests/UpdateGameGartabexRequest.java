/*
 * Reports a new state for a game session. The body holds the session id, the jid and the state
 * string, and url and method pass through to GartabexRequest.
 */
package com.gartabex.network.requests;

import com.google.gson.annotations.SerializedName;

public class UpdateGameGartabexRequest extends GartabexRequest<UpdateGameGartabexRequest.UpdateGameBody> {
    public UpdateGameGartabexRequest(String url, String method, UpdateGameBody updateGameBody) {
        super(url, method, updateGameBody);
    }

    public static class UpdateGameBody {
        @SerializedName("jid")
        public String jid;
        @SerializedName("sessionID")
        public String sessionID;
        @SerializedName("state")
        public String state;

        /**
         * The parameter order (sessionID, jid, state) differs from the field order, and all three
         * are Strings.
         */
        public UpdateGameBody(String sessionID, String jid, String state) {
            this.sessionID = sessionID;
            this.jid = jid;
            this.state = state;
        }
    }
}
