package com.gartabex.billing.impl;

import com.gartabex.billing.Product;
import com.gartabex.data.Balance;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A product as the store endpoint sends it.
 */
public class ProductImpl implements Product, Serializable {

    private String productId;
    private String externalProductId;
    private String store;
    private ProductType productType;
    private ProductEntitlement[] productEntitlements;
    private ProductFeature[] productFeatures;
    private String name;
    private String description;
    private String currency;
    private String displayPrice;
    private long priceMicros;
    private boolean recurring;
    private String promoStatus;
    private String productBillingPeriod;

    /**
     * An entitlement the product grants.
     */
    public static class ProductEntitlement implements Serializable {
        private String code;
        /**
         * The SKU of the product that grants it; the sticker store matches it to a pack's id.
         */
        private String skuId;

        public String getCode() {
            return code;
        }

        public String getSkuId() {
            return skuId;
        }
    }

    /**
     * What the product adds to a balance.
     */
    public static class ProductFeature implements Serializable {
        private Balance.BalanceType balanceType;
        private double value;

        public Balance.BalanceType getBalanceType() {
            return balanceType;
        }

        public double getValue() {
            return value;
        }

        public java.math.BigDecimal getQuantity() {
            return java.math.BigDecimal.valueOf(value);
        }
    }

    @Override
    public String getProductId() {
        return productId;
    }

    @Override
    public String getExternalProductId() {
        return externalProductId;
    }

    @Override
    public String getStore() {
        return store;
    }

    @Override
    public ProductType getProductType() {
        return productType;
    }

    @Override
    public ProductEntitlement[] getProductEntitlements() {
        return productEntitlements;
    }

    @Override
    public ProductFeature[] getProductFeatures() {
        return productFeatures;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getCurrency() {
        return currency;
    }

    @Override
    public String getDisplayPrice() {
        return displayPrice;
    }

    @Override
    public void setDisplayPrice(String displayPrice) {
        this.displayPrice = displayPrice;
    }

    @Override
    public void setPriceMicros(long priceMicros) {
        this.priceMicros = priceMicros;
    }

    @Override
    public BigDecimal getDisplayPriceAsBigDecimal() {
        if (priceMicros > 0) {
            return BigDecimal.valueOf(priceMicros).movePointLeft(6);
        }
        if (displayPrice == null) {
            return BigDecimal.ZERO;
        }
        String digits = displayPrice.replaceAll("[^0-9.]", "");
        return digits.isEmpty() ? BigDecimal.ZERO : new BigDecimal(digits);
    }

    @Override
    public boolean isRecurring() {
        return recurring;
    }

    @Override
    public String getPromoStatus() {
        return promoStatus;
    }

    @Override
    public String getProductBillingPeriod() {
        return productBillingPeriod;
    }
}
