/*
 * Runs on the callback executor after ProductLoadTask's load and hands the task's callback the
 * first product matching its entitlement code, or null.
 */
package com.gartabex.billing.impl;

import com.gartabex.billing.Product;

public final class ProductLookupCallback implements Runnable {
    public final ProductLoadTask task;

    public ProductLookupCallback(final ProductLoadTask task) {
        super();
        this.task = task;
    }

    @Override
    public final void run() {
        final Product lookedUpProduct = this.task.billingManager
                .findProductByEntitlementCode(this.task.entitlementCode);
        this.task.callback.onResult(lookedUpProduct);
    }
}
