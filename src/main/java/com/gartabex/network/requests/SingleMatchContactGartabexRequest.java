package com.gartabex.network.requests;

public class SingleMatchContactGartabexRequest extends GartabexRequest<Void> {
    /**
     * No body and no extra headers. The response is not read as plain text.
     */
    public SingleMatchContactGartabexRequest(String requestUrl, String requestMethod) {
        super(requestUrl, requestMethod);
    }
}
