package ea;

import java.util.List;

/**
 * A store's billing client as the product manager uses it (Google Play: GooglePlayBillingClientWrapper).
 *
 * @param <ResultHandler> what a purchase flow is started from (an Activity)
 * @param <Result> what a flow's result comes back as (an Intent)
 */
public interface BillingClient<ResultHandler, Result> {

    /**
     * Told about purchases the store reports paid and not yet acknowledged (to be registered with
     * the backend), and about failed purchases.
     */
    interface BillingClientListener {

        void queuePurchase(String productId, String purchaseReceiptJson, String signature, String productType,
                String transactionID);

        void onPurchaseError(int errorCode, String message, String productId);
    }

    String getStoreId();

    void addBillingClientListener(BillingClientListener listener);

    /** The SKUs of the list the store offers, of type "inapp" or "subs". */
    List<String> queryInventory(List<String> skuList, String type);

    String getPrice(String skuId);

    long getPriceMicros(String skuId);

    void makePurchase(ResultHandler activity, String skuId, String type, String userId);

    /** Called once the backend registered the purchase: only then is it consumed and acknowledged. */
    void handlePurchaseRegisteredToUser(String purchaseToken);

    void destroy();
}
