package com.gartabex.billing.impl;


import com.gartabex.billing.BillingListener;
import com.gartabex.exceptions.GartabexAuthorizationException;

/**
 * Swaps credits for a product: the purchase is registered with the store backend for the user,
 * with the credit price as its receipt, and every listener hears the outcome. Queued by
 * CreditSwapActivity on the manager's executor.
 */
public final class PurchaseTask implements Runnable {

    public final BillingProductManager billingManager;
    public final String productId;
    public final String userId;
    public final String price;

    public PurchaseTask(final BillingProductManager billingManager, final String productId, final String userId, final String price) {
        this.billingManager = billingManager;
        this.productId = productId;
        this.userId = userId;
        this.price = price;
    }

    @Override
    public void run() {
        boolean registered;
        try {
            registered = billingManager.purchaseApi.registerPurchase(userId, price, "credits", productId);
        } catch (GartabexAuthorizationException authorizationException) {
            billingManager.userService.logout();
            registered = false;
        }
        synchronized (billingManager.listeners) {
            for (final BillingListener billingListener : billingManager.listeners) {
                billingManager.callbackExecutor.post(registered
                        ? new PurchaseSuccessDispatcher(billingListener, productId)
                        : new PurchaseFailedDispatcher(billingListener));
            }
        }
    }
}
