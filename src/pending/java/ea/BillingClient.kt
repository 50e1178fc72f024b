package ea

/**
 * A store's billing client as the product manager uses it (Google Play: GooglePlayBillingClientWrapper).
 *
 * ResultHandler is what a purchase flow is started from (an Activity); Result is what a flow's
 * result comes back as (an Intent).
 */
interface BillingClient<ResultHandler, Result> {

    /**
     * Told about purchases the store reports paid and not yet acknowledged (to be registered with
     * the backend), and about failed purchases.
     */
    interface BillingClientListener {
        fun queuePurchase(productId: String, purchaseReceiptJson: String, signature: String, productType: String?, transactionID: String)

        fun onPurchaseError(errorCode: Int, message: String?, productId: String?)
    }

    val storeId: String

    fun addBillingClientListener(listener: BillingClientListener)

    /** The SKUs of the list the store offers, of type "inapp" or "subs". */
    fun queryInventory(skuList: List<String>, type: String): List<String>

    fun getPrice(skuId: String): String

    fun getPriceMicros(skuId: String): Long

    fun makePurchase(activity: ResultHandler?, skuId: String, type: String, userId: String)

    /** Called once the backend registered the purchase: only then is it consumed and acknowledged. */
    fun handlePurchaseRegisteredToUser(purchaseToken: String)

    fun destroy()
}
