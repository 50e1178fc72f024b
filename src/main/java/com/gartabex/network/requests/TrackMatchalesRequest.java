/*
 * Wraps a URL and HTTP method in a GartabexRequest typed with Void.
 */
package com.gartabex.network.requests;

public class TrackMatchalesRequest extends GartabexRequest<Void> {
    public TrackMatchalesRequest(String requestUrl, String requestMethod) {
        super(requestUrl, requestMethod);
    }
}
