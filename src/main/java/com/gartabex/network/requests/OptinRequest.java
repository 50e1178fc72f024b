package com.gartabex.network.requests;

/**
 * Request to set the user opt in.
 */
public class OptinRequest extends GartabexRequest<OptinRequest.Optin> {

    /**
     * Create a new OptinRequest.
     * @param url the url for the request.
     * @param method the http method to use.
     * @param requestBody the body data with the opt in value.
     */
    public OptinRequest(String url, String method, Optin requestBody) {
        // The Optin object is the body unchanged.
        super(url, method, requestBody);
    }

    /**
     * Parameter object to set to the server.
     */
    public static class Optin {

        /**
         * The optin value.
         */
        String optin;

        /**
         * Create a new Optin.
         * @param bool true if optin, false if opt out.
         */
        public Optin(boolean bool) {
            // Stored as text. For example, true becomes "true", so the body carries a string
            // rather than a JSON boolean.
            this.optin = String.valueOf(bool);
        }

        /**
         * Create a new Optin.
         * @param bool the value of the optin.
         */
        public Optin(String bool) {
            // Stored as given with no check, so any text or null goes through.
            this.optin = bool;
        }
    }
}
