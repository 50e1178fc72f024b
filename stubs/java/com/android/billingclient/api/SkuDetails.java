// Stand-in for Google Play Billing (com.android.billingclient:billing): only the members the app calls.
package com.android.billingclient.api;

import java.util.Locale;

public class SkuDetails {
    private final String sku;
    private final String type;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    public SkuDetails(String sku, String type, long priceAmountMicros, String priceCurrencyCode) {
        this.sku = sku;
        this.type = type;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getPrice() {
        // a product given away (a free sticker pack) shows as free
        return priceAmountMicros == 0 ? "Free" : String.format(Locale.US, "$%.2f", priceAmountMicros / 1_000_000.0);
    }
}
