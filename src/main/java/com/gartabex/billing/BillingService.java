package com.gartabex.billing;

/**
 * The store catalogue and purchases of the signed-in user.
 */
public interface BillingService extends app.services.ConnectivityListener {

    /**
     * Receives the product found for an entitlement code, or null.
     */
    interface LookupCallback {
        void onResult(Product product);
    }

    void destroy();
}
