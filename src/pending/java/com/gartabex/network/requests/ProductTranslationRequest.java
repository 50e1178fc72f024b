package com.gartabex.network.requests;

/**
 * Request to perform a product translation service.
 */
public class ProductTranslationRequest extends Request<Void> {

    /**
     * Two-argument form with no body.
     */
    public ProductTranslationRequest(String url, String method) {
        super(url, method);
    }
}
