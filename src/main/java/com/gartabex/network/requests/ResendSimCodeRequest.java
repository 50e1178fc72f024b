package com.gartabex.network.requests;

/**
 * Request for a new SIM activation code, sent to the email the SIM was ordered with.
 */
public class ResendSimCodeRequest extends GartabexRequest<ResendSimCodeRequest.ResendSimCodeBody> {

    public ResendSimCodeRequest(String url, String method, ResendSimCodeBody requestBody) {
        super(url, method, requestBody);
    }

    /**
     * Request body of the ResendSimCodeRequest.
     */
    public static class ResendSimCodeBody {
        private String email;

        public ResendSimCodeBody(String email) {
            this.email = email;
        }
    }
}
