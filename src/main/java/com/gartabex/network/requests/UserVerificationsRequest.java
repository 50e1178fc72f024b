/*
 * Builds a String-typed request from a URL, method, request string, plain-text flag and header
 * array.
 */
package com.gartabex.network.requests;

public class UserVerificationsRequest extends GartabexRequest<String> {
    public UserVerificationsRequest(String requestUrl, String requestMethod, String request, boolean isResponsePlainText, Header[] headers) {
        super(requestUrl, requestMethod, request, isResponsePlainText, headers);
    }
}
