// Stand-in for Google Play Billing (com.android.billingclient:billing): only the members the app calls.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String sku;
    private final String orderId;
    private final String purchaseToken;
    private final int purchaseState;
    boolean acknowledged;

    Purchase(String sku, String orderId, String purchaseToken, int purchaseState) {
        this.sku = sku;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
    }

    public List<String> getSkus() {
        return Collections.singletonList(sku);
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getOriginalJson() {
        return "{\"orderId\":\"" + orderId + "\",\"productId\":\"" + sku + "\",\"purchaseToken\":\""
                + purchaseToken + "\",\"purchaseState\":" + (purchaseState == PurchaseState.PURCHASED ? 0 : 4)
                + ",\"acknowledged\":" + acknowledged + "}";
    }

    public String getSignature() {
        return "";
    }
}
