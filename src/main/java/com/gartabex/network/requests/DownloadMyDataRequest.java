package com.gartabex.network.requests;

import java.util.List;

/**
 * Asks for a copy of the user's data in the chosen categories.
 */
public class DownloadMyDataRequest extends GartabexRequest<DownloadMyDataRequest.Body> {

    public DownloadMyDataRequest(String url, String method, Body requestBody) {
        super(url, method, requestBody);
    }

    public static class Body {
        private final String userId;
        private final List<String> options;

        public Body(String userId, List<String> options) {
            this.userId = userId;
            this.options = options;
        }
    }
}
