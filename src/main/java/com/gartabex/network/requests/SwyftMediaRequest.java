/*
 * Builds a String-typed request from a URL, method, plain-text response flag and body string.
 */
package com.gartabex.network.requests;

public class SwyftMediaRequest extends GartabexRequest<String> {

    public SwyftMediaRequest(String requestUrl, String requestMethod, boolean isResponsePlainText, String reqBody) {
        super(requestUrl, requestMethod, isResponsePlainText, reqBody);
    }
}
