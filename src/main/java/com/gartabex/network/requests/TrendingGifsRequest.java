/*
 * Passes a URL and method to GartabexRequest, typed with String.
 */
package com.gartabex.network.requests;

public class TrendingGifsRequest extends GartabexRequest<String> {

    public TrendingGifsRequest(String requestUrl, String requestMethod) {
        super(requestUrl, requestMethod);
    }
}
