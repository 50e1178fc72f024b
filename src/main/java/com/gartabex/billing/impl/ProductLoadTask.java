/*
 * Loads the catalog and then answers a lookup by entitlement code, run on the manager's executor
 * when findProductAsync finds no products. The fields hold the caller's arguments, and run passes
 * prodDisplayType as the platform id and productIdentifier as the filter.
 */
package com.gartabex.billing.impl;

import com.neovisionaries.i18n.CountryCode;

import com.gartabex.billing.BillingService;

public final class ProductLoadTask implements Runnable {
    public final BillingProductManager billingManager;
    public final String appName;
    public final CountryCode countryCode;
    public final String acceptedLanguage;
    public final int prodDisplayType;
    public final String productIdentifier;
    public final BillingService.LookupCallback callback;
    public final String packageName;
    public final String entitlementCode;

    public ProductLoadTask(final BillingProductManager billingManager, final String appName,
                           final CountryCode countryCode, final String acceptedLanguage, final int prodDisplayType,
                           final String productIdentifier,
                           final BillingService.LookupCallback callback, final String packageName, final String entitlementCode) {
        super();
        this.billingManager = billingManager;
        this.appName = appName;
        this.countryCode = countryCode;
        this.acceptedLanguage = acceptedLanguage;
        this.prodDisplayType = prodDisplayType;
        this.productIdentifier = productIdentifier;
        this.callback = callback;
        this.packageName = packageName;
        this.entitlementCode = entitlementCode;
    }

    @Override
    public final void run() {
        // Request code 100 tags these listener callbacks apart from refresh loads (101).
        // loadProducts finishes before the lookup is posted, so the lookup sees the new catalog;
        // if the load failed, the lookup searches whatever list is already there and may return
        // null.
        this.billingManager.loadProducts(this.appName, this.countryCode, this.acceptedLanguage, this.prodDisplayType,
                100, this.productIdentifier);
        this.billingManager.callbackExecutor
                .post(new ProductLookupCallback(this));
    }
}
