/*
 * Tells one listener a purchase failed with the fixed code 1009; posted when the backend refuses
 * to register a purchase.
 */
package com.gartabex.billing.impl;

import com.gartabex.billing.BillingListener;

public final class PurchaseFailedDispatcher implements Runnable {
    public final BillingListener listener;

    public PurchaseFailedDispatcher(final BillingListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.listener.onPurchaseFailed(1009);
    }
}
