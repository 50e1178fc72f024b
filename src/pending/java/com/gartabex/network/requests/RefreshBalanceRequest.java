package com.gartabex.network.requests;

/**
 * A request that refreshes the account balance of a user in the server.
 */
public class RefreshBalanceRequest extends Request {

    /**
     * Create a new RefreshBalanceRequest with the given parameters.
     *
     * @param refreshBalnceUrl the url for the request.
     * @param method           the http method to use.
     */
    public RefreshBalanceRequest(String refreshBalnceUrl, String method) {
        // Raw Request type, two-argument form with no body.
        super(refreshBalnceUrl, method);
    }
}
