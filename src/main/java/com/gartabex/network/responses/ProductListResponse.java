package com.gartabex.network.responses;

import com.gartabex.billing.impl.ProductImpl;

/**
 * The store catalogue: an array of products.
 */
public class ProductListResponse extends Response<ProductImpl[]> {

    public ProductListResponse() {
        super(ProductImpl[].class);
    }
}
