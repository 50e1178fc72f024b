package com.gartabex.network.requests;

/**
 * @hide
 * This class represents a network request for getting code type.
 */
public class GetCodeTypeRequest extends GartabexRequest<Void> {

    /**
     * Create a new GetCodeTypeRequest request.
     * @param url url for request
     * @param method http method for request.
     */
    public GetCodeTypeRequest(String url, String method) {
        // Two-argument form with no body.
        super(url, method);
    }
}
