package com.gartabex.billing;

import java.util.List;

/**
 * The platform store (Google Play Billing): inventory, prices and the purchase flow.
 *
 * @param <A> the screen a purchase flow starts from
 * @param <I> the result data a purchase flow returns
 */
public interface StoreService<A, I> extends app.services.ConnectivityListener {

    /**
     * Hears purchases the store has completed or refused.
     */
    interface Listener {
        void onPurchaseVerified(String productId, String purchaseReceiptJson, String signature, String orderId,
                                String purchaseToken);

        void onPurchaseFailed(int errorCode, String message, String productId);
    }

    void addBillingClientListener(Listener listener);

    /**
     * The SKUs of the list that the store sells as the given type ("inapp" or "subs").
     */
    List<String> queryInventory(List<String> skuList, String type);

    String getStoreId();

    String getPrice(String skuId);

    long getPriceMicros(String skuId);

    void makePurchase(A activity, String skuId, String type, String userId);

    /**
     * Acknowledges (or consumes) a purchase once the backend has registered it.
     */
    void handlePurchaseRegisteredToUser(String purchaseToken);

    void destroy();
}
