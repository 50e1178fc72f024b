package com.gartabex.network.requests;

import com.google.gson.annotations.SerializedName;

public class GameReplayGartabexRequest extends GartabexRequest<GameReplayGartabexRequest.Body> {
    public GameReplayGartabexRequest(String url, String token, Body body) {
        super(url, token, body);
    }

    /**
     * Carries only the session ID, sent under "sessionID".
     */
    public static class Body {
        @SerializedName("sessionID")
        public String sessionID;

        public Body(String sessionID) {
            this.sessionID = sessionID;
        }
    }
}
