package com.gartabex.network.requests;

/**
 * Request object to fetch list of avilable products from the server.
 */
public class ProductListGartabexRequest extends GartabexRequest<String> {

    /**
     * Create a new ProductListGartabexRequest with the given parameters.
     * @param url the url to fetch the product list from.
     * @param method the http method to use for the request.
     * @param responsePlainText if the reponse will be json or plain text.
     */
    public ProductListGartabexRequest(String url, String method, String body, boolean responsePlainText, Header[] customHeaders) {
        // The body String, plain-text flag and headers pass through unchanged.
        super(url, method, body, responsePlainText, customHeaders);
    }
}
