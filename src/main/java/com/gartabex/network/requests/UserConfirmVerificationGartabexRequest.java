package com.gartabex.network.requests;

public class UserConfirmVerificationGartabexRequest extends GartabexRequest<String> {

    /**
     * Passes everything straight through. headers may be null, giving no headers.
     */
    public UserConfirmVerificationGartabexRequest(String requestUrl, String requestMethod, String requestBody, boolean isResponsePlainText, Header[] headers) {
        super(requestUrl, requestMethod, requestBody, isResponsePlainText, headers);
    }
}
