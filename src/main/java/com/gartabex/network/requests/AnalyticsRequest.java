package com.gartabex.network.requests;

/**
 * Request to send Analytics events over the network.
 *
 */
public class AnalyticsRequest extends GartabexRequest<String> {
    /**
     * Create a new AnalyticsRequest with the given parameters.
     *
     * @param url              the url for the request.
     * @param method           the http method to use for the request.
     * @param requestBody      the request data.
     * @param responsePlainText if the response will be json or plain text. Also works as request
     *                          body type depending on your implementation. True if plain text.
     * @param customHeaders    a list of additional headers to use.
     */
    public AnalyticsRequest(String url, String method, String requestBody, boolean responsePlainText, Header[] customHeaders) {
        // The body is already a String and goes through unchanged. The plain-text flag and headers
        // are forwarded as given.
        super(url, method, requestBody, responsePlainText, customHeaders);
    }
}
