/*
 * Passes the given error code to one listener's onPurchaseFailed; notifyPurchaseFailed posts one
 * per listener after a store purchase failure.
 */
package com.gartabex.billing.impl;

import com.gartabex.billing.BillingListener;

public final class PurchaseFailureNotifier implements Runnable {
    public final BillingListener listener;
    public final int errorCode;

    public PurchaseFailureNotifier(final BillingListener listener, final int errorCode) {
        super();
        this.listener = listener;
        this.errorCode = errorCode;
    }

    @Override
    public final void run() {
        this.listener.onPurchaseFailed(this.errorCode);
    }
}
