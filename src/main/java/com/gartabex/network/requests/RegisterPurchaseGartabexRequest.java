package com.gartabex.network.requests;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a purchase registration. The SerializedName annotations fix the snake_case JSON keys, so
 * Java field names can change freely.
 */
public class RegisterPurchaseGartabexRequest extends GartabexRequest<RegisterPurchaseGartabexRequest.Purchase> {

    public RegisterPurchaseGartabexRequest(String requestUrl, String requestMethod, Purchase reqBody, boolean isResponsePlainText,
                                   Header[] headers) {
        super(requestUrl, requestMethod, reqBody, isResponsePlainText, headers);
    }

    public static class Purchase {

        @SerializedName("billing_version")
        private String billingVersion;

        @SerializedName("receipt_data")
        private String receiptData;

        @SerializedName("receipt_signature")
        private String receiptSignature;

        @SerializedName("order_id")
        private String orderId;

        @SerializedName("product_id")
        private String productId;

        @SerializedName("is_sandbox")
        private boolean isSandBox;

        @SerializedName("user_id")
        private String userId;

        /**
         * No annotation here, so the JSON key is the field name itself, platform.
         */
        private String platform;

        /**
         * productId stays null with this constructor.
         */
        public Purchase(String platform, String userId,String receiptData, String receiptSignature, String orderId) {
            this.platform = platform;
            this.userId = userId;
            this.receiptData = receiptData;
            this.receiptSignature = receiptSignature;
            this.orderId = orderId;
        }

        /**
         * productId comes before orderId. Both are Strings, so swapping the two arguments still
         * compiles.
         */
        public Purchase(String platform, String userId, String receiptData, String receiptSignature, String productId, String orderId) {
            this.platform = platform;
            this.userId = userId;
            this.receiptData = receiptData;
            this.receiptSignature = receiptSignature;
            this.productId = productId;
            this.orderId = orderId;
        }
    }
}
