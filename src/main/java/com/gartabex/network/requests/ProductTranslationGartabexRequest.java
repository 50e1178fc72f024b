package com.gartabex.network.requests;

/**
 * Request to perform a product translation service.
 */
public class ProductTranslationGartabexRequest extends GartabexRequest<Void> {

    /**
     * Two-argument form with no body.
     */
    public ProductTranslationGartabexRequest(String url, String method) {
        super(url, method);
    }
}
