package com.gartabex.network.requests;

/**
 * Request to patch the lastSeen information of the user.
 */
public class PatchLastSeenRequest extends GartabexRequest {

    /**
     * Create a new PatchLastSeenRequest with the given parameters.
     *
     * @param patchLastSeenUrl the url for the request.
     * @param method           the http method to use for the request.
     * @param requestBody      a LastSeenRequest with the request body.
     */
    public PatchLastSeenRequest(String patchLastSeenUrl, String method, LastSeenRequest requestBody) {
        // Raw Request type, a plain-text flag of true and no custom headers.
        super(patchLastSeenUrl, method, requestBody, true, null);
    }

    /**
     * Request object to set as body in the request.
     */
    public static class LastSeenRequest {

        /**
         * The last time the user has been seen.
         */
        private String lastSeen;

        /**
         * Create a LastSeenRequest with the given parameters.
         *
         * @param lastSeen the last seen time of the user.
         */
        public LastSeenRequest(long lastSeen) {
            // Stored as text. For example, 1500L becomes "1500", so the body sends a string rather
            // than a number.
            this.lastSeen = String.valueOf(lastSeen);
        }
    }
}
