/*
 * Passes a URL and method to GartabexRequest, typed with Void.
 */
package com.gartabex.network.requests;

public class StickersRequest extends GartabexRequest<Void> {
    public StickersRequest(String requestUrl, String requestMethod) {
        super(requestUrl, requestMethod);
    }
}
