package com.gartabex.network.requests;

/**
 * Request to fetch the posted persona information form the server.
 */
public class GetPersonaGartabexRequest extends GartabexRequest {

    /**
     * Create a new GetPersonaGartabexRequest with the given parameters.
     *
     * @param url    the url for the request.
     * @param method the http method to use.
     */
    public GetPersonaGartabexRequest(String url, String method) {
        // Raw Request type with no body. Null goes in the body slot.
        super(url, method, null);
    }
}
