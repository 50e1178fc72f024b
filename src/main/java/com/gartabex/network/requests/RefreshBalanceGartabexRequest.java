package com.gartabex.network.requests;

/**
 * A request that refreshes the account balance of a user in the server.
 */
public class RefreshBalanceGartabexRequest extends GartabexRequest {

    /**
     * Create a new RefreshBalanceGartabexRequest with the given parameters.
     *
     * @param refreshBalnceUrl the url for the request.
     * @param method           the http method to use.
     */
    public RefreshBalanceGartabexRequest(String refreshBalnceUrl, String method) {
        // Raw Request type, two-argument form with no body.
        super(refreshBalnceUrl, method);
    }
}
