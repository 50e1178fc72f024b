package com.gartabex.network.responses;

/**
 * The names and descriptions of products in one locale: an array of ProductTranslate.
 */
public class ProductTranslationResponse extends Response<ProductTranslationResponse.ProductTranslate[]> {

    public ProductTranslationResponse() {
        super(ProductTranslate[].class);
    }

    public static class ProductTranslate {
        private String skuId;
        private String skuName;
        private String skuDescription;

        public String getSkuId() {
            return skuId;
        }

        public String getSkuName() {
            return skuName;
        }

        public String getSkuDescription() {
            return skuDescription;
        }
    }
}
