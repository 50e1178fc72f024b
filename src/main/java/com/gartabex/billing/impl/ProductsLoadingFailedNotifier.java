/*
 * Tells one listener that a catalog load failed, with the fixed error code 1001 and the request
 * code of that load, such as 100 or 101.
 */
package com.gartabex.billing.impl;

import com.gartabex.billing.BillingListener;

public final class ProductsLoadingFailedNotifier implements Runnable {
    public final BillingListener listener;
    public final int requestCode;
    public ProductsLoadingFailedNotifier(final BillingListener listener, final int requestCode) {
        super();
        this.listener = listener;
        this.requestCode = requestCode;
    }

    @Override
    public final void run() {
        this.listener.onProductsLoadingFailed(1001, this.requestCode);
    }
}
