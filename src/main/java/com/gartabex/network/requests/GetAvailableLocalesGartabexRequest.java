package com.gartabex.network.requests;

/**
 * Representing a GetAvailableLocalesGartabexRequest to fetch all supported locales.
 */
public class GetAvailableLocalesGartabexRequest extends GartabexRequest<String> {

    /**
     * Creates a new GetAvailableLocalesGartabexRequest with the given parameters.
     * @param url the url for the request.
     * @param method the http method to use.
     * @param body the request body.
     * @param responsePlainText if the response will be json or plain text.
     * @param customHeaders the additional headers to use in the request.
     */
    public GetAvailableLocalesGartabexRequest(String url, String method, String body, boolean responsePlainText,
                                      Header[] customHeaders) {
        // The body String, plain-text flag and headers are all forwarded unchanged.
        super(url, method, body, responsePlainText, customHeaders);
    }
}
