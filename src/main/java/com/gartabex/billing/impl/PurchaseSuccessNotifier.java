/*
 * Calls onPurchaseSuccess with the stored product id on one listener when run, in the same way as
 * PurchaseSuccessDispatcher.
 */
package com.gartabex.billing.impl;

import com.gartabex.billing.BillingListener;

public final class PurchaseSuccessNotifier implements Runnable {
    public final BillingListener listener;
    public final String productId;

    public PurchaseSuccessNotifier(final BillingListener listener, final String productId) {
        super();
        this.listener = listener;
        this.productId = productId;
    }

    @Override
    public final void run() {
        this.listener.onPurchaseSuccess(this.productId);
    }
}
