package com.gartabex.network.requests;

/**
 * Request that finds and returns a game with a session id
 */
public class FindGameBySessionRequest extends GartabexRequest<Void> {

    /**
     * Create a new FindGameBySessionRequest with the given parameters.
     *
     * @param url    the url for the request.
     * @param method the http method to use for the request.
     */
    public FindGameBySessionRequest(String url, String method) {
        // Two-argument form with no body; the session is carried by the url.
        super(url, method);
    }
}
