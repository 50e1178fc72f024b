package com.gartabex.network.requests;

/**
 * @hide
 * This class represents a network request for getting the user urls.
 */
public class GetUserUrlGartabexRequest extends GartabexRequest {

    /**
     * Creates a new GetUserUrlGartabexRequest with the given parameters.
     * @param url url for the request.
     * @param method http method to use.
     */
    public GetUserUrlGartabexRequest(String url, String method) {
        // Uses the four-argument form with false and null, the opposite flag to
        // GetGamesStatusRequest.
        super(url, method, false, null);
    }
}
