/*
 * Wraps a URL and HTTP method in a GartabexRequest typed with Void.
 */
package com.gartabex.network.requests;

public class UsernameValidationRequest extends GartabexRequest<Void> {
    public UsernameValidationRequest(String requestUrl, String requestMethod) {
        super(requestUrl, requestMethod);
    }
}
