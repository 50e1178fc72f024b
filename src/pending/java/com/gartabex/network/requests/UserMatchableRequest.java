package com.gartabex.network.requests;

public class UserMatchableRequest extends Request<String> {
    /**
     * Passes everything straight through. headers may be null, giving no headers.
     */
    public UserMatchableRequest(String requestUrl, String requestMethod, String reqBody, boolean isResponsePlainText, Header[] headers) {
        super(requestUrl, requestMethod, reqBody, isResponsePlainText, headers);
    }
}
