package com.gartabex.network.requests;

/**
 * Request to fetch the status of games available
 */
public class GetGamesStatusRequest extends GartabexRequest<Void> {

    /**
     * Create a new GetGamesStatusRequest with the given parameters.
     *
     * @param url    the url for the request.
     * @param method the http method for the request.
     */
    public GetGamesStatusRequest(String url, String method) {
        // Uses the four-argument super form, passing true and null.
        super(url, method, true, null);
    }
}
