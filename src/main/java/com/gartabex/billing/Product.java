package com.gartabex.billing;

import com.gartabex.billing.impl.ProductImpl;

import java.math.BigDecimal;

/**
 * A product of the store: credits, a subscription or a pack, with the price the store shows.
 */
public interface Product {

    enum ProductType {
        CONSUMABLE, NONCONSUMABLE, SWAP
    }

    String getProductId();

    /**
     * The SKU the platform store (Google Play) knows the product by.
     */
    String getExternalProductId();

    String getStore();

    ProductType getProductType();

    ProductImpl.ProductEntitlement[] getProductEntitlements();

    ProductImpl.ProductFeature[] getProductFeatures();

    String getName();

    String getDescription();

    String getCurrency();

    String getDisplayPrice();

    void setDisplayPrice(String displayPrice);

    void setPriceMicros(long priceMicros);

    /**
     * The price in the currency's units: the store's price in micros when known, else the
     * backend's display price.
     */
    BigDecimal getDisplayPriceAsBigDecimal();

    boolean isRecurring();

    String getPromoStatus();

    /**
     * MONTH, YEAR or SEASON for a subscription.
     */
    String getProductBillingPeriod();
}
