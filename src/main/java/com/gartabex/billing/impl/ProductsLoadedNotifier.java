/*
 * Delivers a loaded catalog and its request code to one listener on the callback executor. The
 * list reference is stored as given, so every listener in one notification receives the same
 * instance.
 */
package com.gartabex.billing.impl;

import com.gartabex.billing.Product;

import com.gartabex.billing.BillingListener;

import java.util.List;

public final class ProductsLoadedNotifier implements Runnable {
    public final BillingListener listener;
    public final List<Product> products;
    public final int requestCode;

    public ProductsLoadedNotifier(final BillingListener listener, final List<Product> products,
                           final int requestCode) {
        super();
        this.listener = listener;
        this.products = products;
        this.requestCode = requestCode;
    }

    @Override
    public final void run() {
        this.listener.onProductsLoaded(this.products, this.requestCode);
    }
}
