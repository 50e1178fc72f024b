/*
 * Wraps a URL and HTTP method in a GartabexRequest typed with Void.
 */
package com.gartabex.network.requests;

public class RegisterSimCardRequest extends GartabexRequest<Void> {
    public RegisterSimCardRequest(String requestUrl, String requestMethod) {
        super(requestUrl, requestMethod);
    }
}
