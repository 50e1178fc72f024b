/*
 * Tells one listener that a purchase was registered, passing the product id;
 * PurchaseRegistrationTask posts one per listener on the callback executor.
 */
package com.gartabex.billing.impl;

import com.gartabex.billing.BillingListener;

public final class PurchaseSuccessDispatcher implements Runnable {
    public final BillingListener listener;
    public final String productId;

    public PurchaseSuccessDispatcher(final BillingListener listener, final String productId) {
        super();
        this.listener = listener;
        this.productId = productId;
    }

    @Override
    public final void run() {
        this.listener.onPurchaseSuccess(this.productId);
    }
}
