package com.gartabex.network.requests;

/**
 * Request to activate a simcard over the network.
 */
public class ActivateSimCardRequest extends GartabexRequest<ActivateSimCardRequest.ActivateSimCardBody> {

    /**
     * Create a new ActivateSimCardRequest with the given parameters.
     *
     * @param url         the url for the request.
     * @param method      the http method to use for the request.
     * @param requestBody an ActivateSimCardBody with the request data.
     */
    public ActivateSimCardRequest(String url, String method, ActivateSimCardBody requestBody) {
        // Uses the three-argument form, with no plain-text flag or custom headers.
        super(url, method, requestBody);
    }

    /**
     * Data object to use as request body in the ActivateSimCardRequest.
     */
    public static class ActivateSimCardBody {
        private String code;
        private String imsi;
        private String simsn;

        /**
         * Create a ActivateSimCardBody data object with the given parameters.
         *
         * @param code  the code in the network to activate sim card.
         * @param imsi  the imsi serial number of the sim card.
         * @param simsn the sim network serial number of the sim card.
         */
        public ActivateSimCardBody(String code, String imsi, String simsn) {
            // Parameter order is code, imsi, simsn. All are Strings, so the compiler cannot catch
            // swapped arguments.
            this.code = code;
            this.imsi = imsi;
            this.simsn = simsn;
        }
    }
}
