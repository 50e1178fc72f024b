package com.gartabex.network.requests;

/**
 * Request object to fetch lowest rates from the server.
 */
public class LowestRateRequest extends GartabexRequest<String> {

    /**
     * Create a new LowestRateRequest with the given parameters.
     * @param url the url to fetch the rates from.
     * @param method the http method for this request.
     * @param responsePlainText if the response will be json or plain text.
     */
    public LowestRateRequest(String url, String method, String requestBody, boolean responsePlainText,
                             Header[] customHeaders) {
        // The String body, plain-text flag and headers are forwarded as given.
        super(url, method, requestBody, responsePlainText, customHeaders);
    }
}
