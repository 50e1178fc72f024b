/*
 * Reloads the catalog on the executor when refreshProducts finds it missing or stale. The request
 * code is fixed at 101 in the constructor, so listeners can tell refresh results, success or
 * failure, from lookup loads, which use 100.
 */
package com.gartabex.billing.impl;

import com.neovisionaries.i18n.CountryCode;

public final class ProductsRefreshTask implements Runnable {

    public final BillingProductManager manager;
    public final String appName;
    public final CountryCode countryCode;
    public final String acceptedLanguage;
    public final int prodDisplayType;
    public final int requestCode;
    public final String productIdentifier;

    public ProductsRefreshTask(final BillingProductManager manager, final String appName,
                        final CountryCode countryCode, final String acceptedLanguage, final int prodDisplayType,
                        final String productIdentifier) {
        super();
        this.manager = manager;
        this.appName = appName;
        this.countryCode = countryCode;
        this.acceptedLanguage = acceptedLanguage;
        this.prodDisplayType = prodDisplayType;
        this.requestCode = BillingProductManager.PRODUCT_REQUEST_CODE_REFRESH;
        this.productIdentifier = productIdentifier;
    }

    @Override
    public final void run() {
        this.manager.loadProducts(this.appName, this.countryCode, this.acceptedLanguage, this.prodDisplayType,
                this.requestCode, this.productIdentifier);
    }
}
