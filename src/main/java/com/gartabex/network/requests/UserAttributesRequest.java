/*
 * Wraps a URL and HTTP method in a GartabexRequest typed with Void.
 */
package com.gartabex.network.requests;

public class UserAttributesRequest extends GartabexRequest<Void> {
    public UserAttributesRequest(String requestUrl, String requestMethod) {
        super(requestUrl, requestMethod);
    }
}
