package com.gartabex.network.requests;

import com.gartabex.data.GetNewTPTNByLocaleIdValues;

/**
 * Request to fetch a new tptn based on the locale id for get tptn request.
 */
public class GetNewTPTNByLocaleIdGartabexRequest extends GartabexRequest<GetNewTPTNByLocaleIdValues> {

    /**
     * Create a new GetNewTPTNByLocaleIdGartabexRequest with the given parameters.
     *
     * @param url               the url for the request.
     * @param method            the http method to use for the request.
     * @param requestBody       the request called.
     * @param responsePlainText if the response will be json or plain text.
     * @param customHeaders     the headers for the request.
     */
    public GetNewTPTNByLocaleIdGartabexRequest(String url, String method, GetNewTPTNByLocaleIdValues requestBody, boolean responsePlainText, Header[] customHeaders) {
        // The values object is the body. The plain-text flag and headers pass through as given.
        super(url, method, requestBody, responsePlainText, customHeaders);
    }
}
