package com.lorlavel.tplib.service;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.lorlavel.tplib.BaseApp;
import com.lorlavel.tplib.billing.Consts;
import com.lorlavel.tplib.billing.ResponseHandler;
import com.lorlavel.tplib.model.TextPlusAPI;

import java.util.Collections;
import java.util.List;

/**
 * The client of the store's in-app billing (Google Play Billing). Its answers reach the screen
 * through {@link ResponseHandler}: whether billing is supported, the store's answer to a purchase
 * request, and a purchase once the textPlus server verified it (or refused to).
 */
public class BaseBillingService implements PurchasesUpdatedListener {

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
    private BillingClient client;
    private RequestPurchase pending;

    public void setContext(Context context) {
        this.context = context;
        client = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
    }

    /**
     * Connects to the store; whether it takes billing requests comes through
     * {@link ResponseHandler#checkBillingSupportedResponse}. False when the store cannot be asked.
     */
    public boolean checkBillingSupported() {
        if (client == null) {
            return false;
        }
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                ResponseHandler.checkBillingSupportedResponse(result.getResponseCode() == BillingClient.BillingResponseCode.OK);
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        return true;
    }

    /** Sends a purchase request of the item; false when none can be sent. */
    public boolean requestPurchase(String productId, String developerPayload) {
        if (client == null || !client.isReady() || !(context instanceof Activity) || productId == null) {
            return false;
        }
        final RequestPurchase request = new RequestPurchase(productId, developerPayload);
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList(productId))
                .setType(BillingClient.SkuType.INAPP).build();
        client.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details) {
                if (client == null) {
                    return;
                }
                if (details == null || details.isEmpty()) {
                    ResponseHandler.responseCodeReceived(request, result.getResponseCode() == BillingClient.BillingResponseCode.OK
                            ? Consts.ResponseCode.RESULT_ITEM_UNAVAILABLE : responseCode(result));
                    return;
                }
                pending = request;
                BillingResult launched = client.launchBillingFlow((Activity) context,
                        BillingFlowParams.newBuilder().setSkuDetails(details.get(0)).build());
                if (launched.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    pending = null;
                    ResponseHandler.responseCodeReceived(request, responseCode(launched));
                }
            }
        });
        return true;
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        RequestPurchase request = pending;
        pending = null;
        ResponseHandler.responseCodeReceived(request, responseCode(result));
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && context != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    verify(purchase);
                }
            }
        }
    }

    /** Has the textPlus server register the purchase, then uses it up in the store. */
    private void verify(final Purchase purchase) {
        final BillingClient store = client;
        BaseApp.from(context).getTextPlusAPI().registerPurchase(purchase.getSkus().get(0), purchase.getOriginalJson(),
                purchase.getSignature(), purchase.getOrderId(), new TextPlusAPI.DataCallback<Integer>() {
            @Override
            public void callback(Integer minutes) {
                if (minutes == null) {
                    ResponseHandler.errorFromLorlavelServer();
                    return;
                }
                if (store != null) {
                    store.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                            new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(BillingResult result, String token) {
                        }
                    });
                }
                ResponseHandler.purchaseResponse(Consts.PurchaseState.PURCHASED, String.valueOf(minutes), System.currentTimeMillis());
            }
        });
    }

    private static Consts.ResponseCode responseCode(BillingResult result) {
        switch (result.getResponseCode()) {
        case BillingClient.BillingResponseCode.OK:
            return Consts.ResponseCode.RESULT_OK;
        case BillingClient.BillingResponseCode.USER_CANCELED:
            return Consts.ResponseCode.RESULT_USER_CANCELED;
        case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
        case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
        case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
            return Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE;
        case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            return Consts.ResponseCode.RESULT_BILLING_UNAVAILABLE;
        case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
            return Consts.ResponseCode.RESULT_ITEM_UNAVAILABLE;
        case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            return Consts.ResponseCode.RESULT_DEVELOPER_ERROR;
        default:
            return Consts.ResponseCode.RESULT_ERROR;
        }
    }

    public void unbind() {
        if (client != null) {
            client.endConnection();
        }
        client = null;
        context = null;
    }
}
