package com.gartabex.network.requests;

/**
 * Request object to fetch the conversations from the server.
 */
public class ConversationsGartabexRequest extends GartabexRequest {

    /**
     * Create a new ConversationsGartabexRequest with the given parameters.
     * @param url url to fetch the conversations from.
     * @param method http method to use.
     */
    public ConversationsGartabexRequest(String url, String method) {
        // Raw Request type with no body. Null goes in the body slot.
        super(url, method, null);
    }
}
