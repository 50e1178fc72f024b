package com.gartabex.network.requests;

/**
 * Request object to fetch the calllogs from the server.
 */
public class CallLogGartabexRequest extends GartabexRequest {

    /**
     * Create a new CallLogGartabexRequest with the given parameters.
     * @param url url to fetch the call logs from.
     * @param method http method to use.
     */
    public CallLogGartabexRequest(String url, String method) {
        // Raw Request type with no body. Null goes in the body slot.
        super(url, method, null);
    }
}
