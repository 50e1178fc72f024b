package com.lorlavel.tplib.service;

import android.content.Context;

import com.lorlavel.tplib.billing.ResponseHandler;

/**
 * The client of the store's in-app billing (version 2), which the store has retired: billing is
 * reported unsupported and no purchase request is sent, so no minutes are sold.
 */
public class BaseBillingService {

    /** A purchase request of one item. */
    public static class RequestPurchase {
        public final String productId;
        public final String developerPayload;

        public RequestPurchase(String productId, String developerPayload) {
            this.productId = productId;
            this.developerPayload = developerPayload;
        }
    }

    /** A request to restore the user's earlier purchases. */
    public static class RestoreTransactions {
    }

    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    /** Whether the store takes billing requests; it no longer does. */
    public boolean checkBillingSupported() {
        ResponseHandler.checkBillingSupportedResponse(false);
        return false;
    }

    /** Sends a purchase request; none can be sent, so this answers false. */
    public boolean requestPurchase(String productId, String developerPayload) {
        return false;
    }

    public void unbind() {
        context = null;
    }
}
