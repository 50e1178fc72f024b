package com.gartabex.network.requests;

/**
 * Request to fetch user´s data balance.
 */
public class DataBalanceRequest extends GartabexRequest<Void> {

    /**
     * Create a new DataBalanceRequest with the given parameters.
     *
     * @param url the url for the request.
     * @param method the http method to use for the request.
     */
    public DataBalanceRequest(String url, String method) {
        // Two-argument form with no body, which matches the Void type argument.
        super(url, method);
    }
}
