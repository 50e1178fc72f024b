/*
 * Wraps a single session id in a request body serialized as {"sessionID": ...}, and hands the url
 * and method unchanged to GartabexRequest.
 */
package com.gartabex.network.requests;

import com.google.gson.annotations.SerializedName;

public class GameReplayGartabexRequest extends GartabexRequest<GameReplayGartabexRequest.Body> {
    public GameReplayGartabexRequest(String url, String method, Body body) {
        super(url, method, body);
    }

    public static class Body {
        @SerializedName("sessionID")
        public String sessionID;

        public Body(String sessionID) {
            this.sessionID = sessionID;
        }
    }
}
