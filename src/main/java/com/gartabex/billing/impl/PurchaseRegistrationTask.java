/*
 * Sends the purchase data, signature and payload to the backend under the current user id and
 * branches on the boolean result. On success it confirms the transaction with the store client,
 * tracks an analytics event, asks for a user refetch and posts PurchaseSuccessDispatcher. On
 * refusal it posts PurchaseFailedDispatcher with code 1009, and in both cases the callbacks run on
 * callbackExecutor.
 */
package com.gartabex.billing.impl;

import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.billing.Product;
import com.gartabex.exceptions.GartabexAuthorizationException;
import com.gartabex.util.LogHelper;

import app.analytics.AnalyticsProvider;
import app.session.SessionHolder;
import com.gartabex.billing.BillingListener;

import java.util.HashMap;

/**
 * Registers a completed store purchase with the backend for the signed-in user, then reports the
 * outcome to every listener. Queued by onPurchaseVerified on the manager's executor.
 */
public final class PurchaseRegistrationTask implements Runnable {

    public final BillingProductManager billingManager;
    public final String productId;
    public final String purchaseData;
    public final String purchaseSignature;
    public final String payload;
    public final String transactionId;

    /**
     * onPurchaseVerified passes the product type into the payload position, so payload carries that
     * value here.
     */
    public PurchaseRegistrationTask(final BillingProductManager billingManager, final String productId, final String purchaseData, final String purchaseSignature, final String payload, final String transactionId) {
        super();
        this.billingManager = billingManager;
        this.productId = productId;
        this.purchaseData = purchaseData;
        this.purchaseSignature = purchaseSignature;
        this.payload = payload;
        this.transactionId = transactionId;
    }

    @Override
    public final void run() {
        // remember we're on a background thread
        try {
            // make sure we're logged in
            if (this.billingManager.userService.getUser() == null) {
                LogHelper.logDebug();
            } else {
                final String userId = this.billingManager.userService.getUser().getUserId();
                // handlePurchaseRegisteredToUser is reached only when this returns true.
                final boolean registered = this.billingManager.purchaseApi.registerPurchase(userId, this.purchaseData, this.purchaseSignature, this.payload);

                if (registered) {
                    this.billingManager.billingClient.handlePurchaseRegisteredToUser(this.transactionId);
                    // Looks the product up by its internal product id in the loaded catalog; if it
                    // is absent, the analytics event is sent with an empty map.
                    final Product product = this.billingManager.getProductById(this.productId);
                    final HashMap<String, String> map = new HashMap<>();
                    if (product != null) {
                        map.put("skuid", product.getExternalProductId());
                        // The price is taken as a BigDecimal and stored as its string form.
                        map.put("price", String.valueOf(product.getDisplayPriceAsBigDecimal()));
                        map.put("productCurrency", product.getCurrency());
                        map.put("productType", product.getProductType().toString());
                        map.put("recurring", String.valueOf(product.isRecurring()));
                        map.put("transactionID", this.transactionId);
                        map.put("screenname", "Purchase");
                    }
                    final AnalyticsProvider npAnalyticsWrapper = this.billingManager.analyticsWrapper;
                    if (npAnalyticsWrapper != null) {
                        ((NPAnalyticsWrapperImpl) ((SessionHolder) npAnalyticsWrapper).callback).trackEvent("skuPurchaseSuccess", map);
                    }
                    // Requests an immediate user fetch before listeners are told of the success.
                    this.billingManager.userService.fetchUserNow(null);

                    synchronized (this.billingManager.listeners) {
                        for (final BillingListener billingListener : this.billingManager.listeners) {
                            this.billingManager.callbackExecutor.post(new PurchaseSuccessDispatcher(billingListener, this.productId));
                        }
                    }
                } else {
                    // A refusal from the backend reaches listeners as code 1009, not as the
                    // store's error code.
                    synchronized (this.billingManager.listeners) {
                        for (final BillingListener billingListener : this.billingManager.listeners) {
                            this.billingManager.callbackExecutor.post(new PurchaseFailedDispatcher(billingListener));
                        }
                    }
                }
            }
        } catch (GartabexAuthorizationException authorizationException) {
            // An authorization failure reaches no listener; it only triggers a logout.
            authorizationException.printStackTrace();
            this.billingManager.userService.logout();
        }
    }
}
