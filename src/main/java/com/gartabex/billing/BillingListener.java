package com.gartabex.billing;

import java.util.List;

/**
 * Hears the store catalogue and purchase outcomes.
 */
public interface BillingListener {

    void onProductsLoaded(List<Product> products, int requestCode);

    void onProductsLoadingFailed(int errorCode, int requestCode);

    void onPurchaseSuccess(String productId);

    /**
     * @param errorCode 1002 cancelled, 1009 refused by the backend, other codes from the store
     */
    void onPurchaseFailed(int errorCode);

    void onEntitlementUpdateFailed(int errorCode);

    void onTranslationReceived();
}
