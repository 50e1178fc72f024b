package com.gartabex.network.requests;

public class UserMatchableGartabexRequest extends GartabexRequest<String> {
    /**
     * Passes everything straight through. headers may be null, giving no headers.
     */
    public UserMatchableGartabexRequest(String requestUrl, String requestMethod, String reqBody, boolean isResponsePlainText, Header[] headers) {
        super(requestUrl, requestMethod, reqBody, isResponsePlainText, headers);
    }
}
