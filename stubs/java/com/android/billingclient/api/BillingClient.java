// Stand-in for Google Play Billing (com.android.billingclient:billing): only the members the app calls.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import backend.store.StoreCatalogue;

/**
 * Answers unpaid: the catalogue holds the products the backend replacement offers
 * ({@link StoreCatalogue}); a purchase flow ends with USER_CANCELED and no purchase. Only a test's
 * own call to {@link #setPaysForTesting(boolean)} makes the next flows end paid; the purchase token
 * is then known to the backend replacement as paid.
 */
public abstract class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private static volatile boolean paysForTesting;
    private static final AtomicInteger ORDERS = new AtomicInteger();
    /** Purchases owned and not consumed, across clients (one Play account on the device). */
    static final List<Purchase> OWNED = new CopyOnWriteArrayList<>();
    static final Map<String, String> TYPE_BY_TOKEN = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Test-only: makes the following purchase flows end paid (true) or not paid (false). Turning
     * paying off also forgets the purchases the device's account owns, so one test's purchases do
     * not reach the next.
     */
    public static void setPaysForTesting(boolean pays) {
        paysForTesting = pays;
        if (!pays) {
            OWNED.clear();
            TYPE_BY_TOKEN.clear();
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public abstract boolean isReady();

    public abstract void startConnection(BillingClientStateListener listener);

    public abstract void endConnection();

    public abstract BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);

    public abstract void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener);

    public abstract void queryPurchasesAsync(String skuType, PurchasesResponseListener listener);

    /** The callback form of querySkuDetails: answers on the main thread. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        boolean ready = isReady();
        BillingResult answer = ready ? result(BillingResponseCode.OK, "") : result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        List<SkuDetails> list = ready ? details(params) : null;
        new Handler(Looper.getMainLooper()).post(() -> listener.onSkuDetailsResponse(answer, list));
    }

    /** The callback form of consumePurchase: answers on the main thread. */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        BillingResult answer = consume(params);
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsumeResponse(answer, params.getPurchaseToken()));
    }

    static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    /** The details of each asked SKU of the given type that the catalogue holds. */
    static List<SkuDetails> details(SkuDetailsParams params) {
        List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            StoreCatalogue.Item item = StoreCatalogue.item(sku);
            if (item != null && item.skuType.equals(params.getSkuType())) {
                list.add(new SkuDetails(item.sku, item.skuType, item.priceMicros, item.currency));
            }
        }
        return list;
    }

    static BillingResult consume(ConsumeParams params) {
        for (Purchase purchase : OWNED) {
            if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                OWNED.remove(purchase);
                return result(BillingResponseCode.OK, "");
            }
        }
        return result(BillingResponseCode.ITEM_NOT_OWNED, "not owned");
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new StandIn(listener);
        }
    }

    private static final class StandIn extends BillingClient {
        private final PurchasesUpdatedListener listener;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private boolean ready;

        StandIn(PurchasesUpdatedListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean isReady() {
            return ready;
        }

        @Override
        public void startConnection(BillingClientStateListener stateListener) {
            // the stand-in's store is in this process: connected at once, told on the main thread
            ready = true;
            handler.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
        }

        @Override
        public void endConnection() {
            ready = false;
        }

        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            SkuDetails details = params.skuDetails;
            if (details == null || StoreCatalogue.item(details.getSku()) == null) {
                return result(BillingResponseCode.ITEM_UNAVAILABLE, "unknown sku");
            }
            if (!paysForTesting) {
                handler.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "not paid"), null));
                return result(BillingResponseCode.OK, "");
            }
            int order = ORDERS.incrementAndGet();
            Purchase purchase = new Purchase(details.getSku(), "GPA.0000-" + order, "token-" + order + "-" + details.getSku(),
                    Purchase.PurchaseState.PURCHASED);
            OWNED.add(purchase);
            TYPE_BY_TOKEN.put(purchase.getPurchaseToken(), details.getType());
            StoreCatalogue.markPaid(purchase.getPurchaseToken(), details.getSku());
            List<Purchase> list = new ArrayList<>();
            list.add(purchase);
            handler.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), list));
            return result(BillingResponseCode.OK, "");
        }

        @Override
        public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
            int code = BillingResponseCode.ITEM_NOT_OWNED;
            for (Purchase purchase : OWNED) {
                if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                    purchase.acknowledged = true;
                    code = BillingResponseCode.OK;
                }
            }
            ackListener.onAcknowledgePurchaseResponse(result(code, ""));
        }

        @Override
        public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
            List<Purchase> list = new ArrayList<>();
            for (Purchase purchase : OWNED) {
                if (skuType.equals(TYPE_BY_TOKEN.get(purchase.getPurchaseToken()))) {
                    list.add(purchase);
                }
            }
            handler.post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), list));
        }
    }
}
