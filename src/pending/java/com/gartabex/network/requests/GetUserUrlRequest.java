package com.gartabex.network.requests;

/**
 * @hide
 * This class represents a network request for getting the user urls.
 */
public class GetUserUrlRequest extends Request {

    /**
     * Creates a new GetUserUrlRequest with the given parameters.
     * @param url url for the request.
     * @param method http method to use.
     */
    public GetUserUrlRequest(String url, String method) {
        // Uses the four-argument form with false and null, the opposite flag to
        // GetGamesStatusRequest.
        super(url, method, false, null);
    }
}
