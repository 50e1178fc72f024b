package com.gartabex.network.requests;

/**
 * Request object to fetch rates from the server.
 */
public class RateLookupGartabexRequest extends GartabexRequest<String> {

    /**
     * Create a new RateLookupGartabexRequest with the given parameters.
     * @param url the url to fetch the rates from.
     * @param method the http method for this request.
     * @param requestBody the request data.
     * @param responsePlainText if the response will be json or plain text.
     * @param customHeaders the additional headers to use in the request.
     */
    public RateLookupGartabexRequest(String url, String method, String requestBody,
                             boolean responsePlainText, Header[] customHeaders) {
        // The body String, plain-text flag and headers are forwarded as given.
        super(url, method, requestBody, responsePlainText, customHeaders);
    }
}
