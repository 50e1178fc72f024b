package com.gartabex.network.requests;

import com.gartabex.data.VerificationValues;

public class UserVerifyGartabexRequest extends GartabexRequest<VerificationValues> {
    /**
     * The VerificationValues object becomes the body. headers may be null.
     */
    public UserVerifyGartabexRequest(String requestUrl, String requestMethod, VerificationValues reqBody, boolean isResponsePlainText, Header[] headers) {
        super(requestUrl, requestMethod, reqBody, isResponsePlainText, headers);
    }
}
