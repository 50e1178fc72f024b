package com.gartabex.billing.impl;

import com.gartabex.billing.BillingListener;
import com.gartabex.billing.Product;
import com.gartabex.billing.StoreListener;

import java.util.List;

/**
 * Lets a screen written against the older store listener hear the billing manager: each billing
 * callback reaches it under the older name. Two adapters of one listener are equal, so it is added
 * and removed once.
 */
public final class StoreListenerAdapter implements BillingListener {

    public final StoreListener storeListener;

    public StoreListenerAdapter(StoreListener storeListener) {
        this.storeListener = storeListener;
    }

    @Override
    public void onProductsLoaded(List<Product> products, int requestCode) {
        storeListener.onProductsLoaded(products, requestCode);
    }

    @Override
    public void onProductsLoadingFailed(int errorCode, int requestCode) {
        storeListener.onProductsLoadingFailed(errorCode, requestCode);
    }

    @Override
    public void onPurchaseSuccess(String productId) {
        storeListener.onPurchaseSuccess(null, 0);
    }

    @Override
    public void onPurchaseFailed(int errorCode) {
        storeListener.onPurchaseFailed(errorCode, null, 0);
    }

    @Override
    public void onEntitlementUpdateFailed(int errorCode) {
        storeListener.onEntitlementUpdateFailed(errorCode);
    }

    @Override
    public void onTranslationReceived() {
        storeListener.onTranslationReceived();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StoreListenerAdapter && ((StoreListenerAdapter) other).storeListener == storeListener;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(storeListener);
    }
}
