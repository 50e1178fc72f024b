package com.gartabex.network.requests;

public class UserConfirmVerificationRequest extends Request<String> {

    /**
     * Passes everything straight through. headers may be null, giving no headers.
     */
    public UserConfirmVerificationRequest(String requestUrl, String requestMethod, String requestBody, boolean isResponsePlainText, Header[] headers) {
        super(requestUrl, requestMethod, requestBody, isResponsePlainText, headers);
    }
}
