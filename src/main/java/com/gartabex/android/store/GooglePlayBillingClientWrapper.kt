package com.gartabex.android.store

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Handler
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.gartabex.billing.StoreService
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.consumePurchase
import com.android.billingclient.api.querySkuDetails
import com.gartabex.util.LogHelper
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlin.math.min

/**
 * Class that wraps connection with [BillingClient]. It can make transactions and report updates from billing to [Listener].
 *
 * @param app must be passed if [Application] object has been created.
 */
class GooglePlayBillingClientWrapper(private val app: Application) : StoreService<Activity, Intent>, LifecycleObserver, PurchasesUpdatedListener, BillingClientStateListener {
    /**
     * Volatile so a write from destroy() or from creation is seen by other threads reading the
     * shared instance.
     */
    companion object {
        @Volatile
        var INSTANCE: GooglePlayBillingClientWrapper? = null

        private const val TAG = "GooglePlayStoreServiceWrapper"

        /**
         * Acknowledgement results are only logged. A failed acknowledgement is never reported to
         * listeners.
         */
        private fun onAcknowledgeResult(billingResult: BillingResult) {
            billingResult.responseCode
            billingResult.debugMessage
            LogHelper.logDebug()
        }

        /**
         * Passes the wrapper itself as the state listener, so the reconnect result comes back to
         * onBillingSetupFinished.
         */
        private fun reconnectBillingClient(wrapper: GooglePlayBillingClientWrapper) {
            wrapper.billingClient.startConnection(wrapper)
        }

        /**
         * The BillingResult is ignored, so a failed query still hands whatever list the library
         * returned to processPurchases.
         */
        @JvmStatic
        fun processQueriedPurchases(wrapper: GooglePlayBillingClientWrapper, result: BillingResult, list: List<Purchase>) {
            wrapper.processPurchases(list)
        }
    }

    override fun getStoreId(): String = "GOOGLE"

    private val listeners = mutableListOf<StoreService.Listener>()

    /**
     * With pending purchases enabled, purchases can arrive in PENDING state. processPurchases
     * skips them until they become PURCHASED.
     */
    private val billingClient: BillingClient = BillingClient.newBuilder(app.applicationContext)
            .setListener(this)
            .enablePendingPurchases()
            .build()

    /**
     * Cache filled only by queryInventory in this class and never evicted here, so entries from
     * earlier queries stay valid for later lookups.
     */
    val skusWithSkuDetails = HashMap<String, SkuDetails>()

    /**
     * Delay before the next reconnect attempt. It is reset to 1000 after a successful setup.
     */
    private var reconnectMilliseconds = 1000L

    /*
    * Flag to determine if user is in the billing flow given to him by BillingClient
    * (either subscription or in app). Used to determine weather to execute [queryPurchases]
    * method on [BillingClient].
    * */
    private var billingFlowInProcess = false

    /**
     * Tokens of the purchases the store has reported paid for this user, from queries and flows.
     */
    private val purchasedTokens = HashSet<String>()

    init {
        LogHelper.logDebug()
        // Connects right away. Purchases are first queried in onBillingSetupFinished once setup
        // reports OK.
        billingClient.startConnection(this)
    }

    /**
     * Adds new listener that reacts to changes on Google Play Billing library or that will respond to
     * calls from the library.
     *
     * @param listener object that handles updates from the library.
     */
    override fun addBillingClientListener(listener: StoreService.Listener) {
        // Keeps listeners unique, so one listener registered twice is not called twice per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    override fun destroy() {
        LogHelper.logDebug()
        // Listeners are cleared before ending the connection, so no callback reaches them after
        // destroy.
        listeners.clear()

        if (billingClient.isReady) {
            LogHelper.logDebug()
            billingClient.endConnection()
        }
        // Clearing the shared instance lets a later caller create a fresh wrapper instead of
        // reusing this ended one.
        INSTANCE = null
    }

    /**
     * Acknowledges purchase made in the app by user. The result of the acknowledgement is logged.
     *
     * @param purchaseToken is a string representation of a token from purchase that gets updated.
     */
    fun acknowledgePurchase(purchaseToken: String) {
        LogHelper.logDebug()
        val params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build()

        billingClient.acknowledgePurchase(params, ::onAcknowledgeResult)
    }

    override fun handlePurchaseRegisteredToUser(purchaseToken: String) {
        // consumePurchase blocks until it finishes, so the acknowledgement is only sent after the
        // consume result is in. Failures of either call are only logged.
        consumePurchase(purchaseToken)
        acknowledgePurchase(purchaseToken)

        // we can make a new purchase after acknowledged or consumed
        billingFlowInProcess = false
    }

    /**
     * Callback that is registered and therefore needs to be implemented when connection with [BillingClient]
     * is lost. It logs disconnect status and attempts to connect again. Overrides [BillingClientStateListener.onBillingServiceDisconnected]
     * callback.
     */
    override fun onBillingServiceDisconnected() {
        LogHelper.logDebug()
        // Handler() binds to the looper of the thread running this callback. Each disconnect
        // schedules exactly one retry.
        Handler().postDelayed(
                { reconnectBillingClient(this) },
                reconnectMilliseconds
        )
        // double the delay for the next attempt, capped at 15 minutes
        reconnectMilliseconds = min(reconnectMilliseconds * 2, 15L * 60L * 1000L)
    }

    /**
     * Callback that is registered and therefore needs to be implemented when connection with [BillingClient]
     * is established. Logs setup response status code and debug message in case it succeeded or failed.
     * Overrides [BillingClientStateListener.onBillingSetupFinished] callback and it is called from
     * [BillingClient.startConnection]. Query is made on [BillingClient] for purchases.
     *
     * @param billingResult an object containing billing response code and message.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        LogHelper.logDebug()

        if (responseCode == BillingResponseCode.OK) {
            // The backoff resets only on OK. A failed setup keeps the current delay and does not
            // query purchases.
            reconnectMilliseconds = 1000L
            queryPurchases()
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, list: List<Purchase>?) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        LogHelper.logDebug()

        // Only these four codes are reported. Any other code is just logged, and
        // billingFlowInProcess stays as it was.
        when (responseCode) {
            BillingResponseCode.OK -> {
                if (list == null) {
                    LogHelper.logDebug()
                    processPurchases(null)
                } else {
                    processPurchases(list)
                }
            }

            BillingResponseCode.DEVELOPER_ERROR -> {
                LogHelper.logInfo()
                reportFailedPurchase(responseCode, debugMessage)
            }

            BillingResponseCode.USER_CANCELED -> {
                // Handle an error caused by a user cancelling the purchase flow.
                LogHelper.logDebug()
                reportFailedPurchase(responseCode, debugMessage)
            }

            BillingResponseCode.ITEM_ALREADY_OWNED -> {
                LogHelper.logDebug()
                // Report the failure first, then re-query so an owned but unacknowledged purchase
                // still reaches listeners through processPurchases.
                reportFailedPurchase(responseCode, debugMessage)
                queryPurchases()
            }
        }
    }

    /**
     * Queries the inventory of Play Store for items that have been added for bundles. It blocks
     * the calling thread until the query completes.
     *
     * @param skuList list of unique IDs to all the items for the bundles.
     * @param type type of items (whether they are subscriptions or in-app).
     * @return the skus from [skuList] for which [SkuDetails] are known.
     */
    override fun queryInventory(skuList: List<String>, type: String): List<String> {
        LogHelper.logDebug()
        val params = SkuDetailsParams.newBuilder()
                .setType(type)
                .setSkusList(skuList)
                .build()
        LogHelper.logDebug()
        // Blocks the calling thread until the suspend query returns.
        val skuDetailsResult = runBlocking {
            billingClient.querySkuDetails(params)
        }
        val responseCode = skuDetailsResult.billingResult.responseCode
        val debugMessage = skuDetailsResult.billingResult.debugMessage
        // Every code except OK returns an empty list and leaves the cache untouched.
        when (responseCode) {
            BillingResponseCode.BILLING_UNAVAILABLE -> {
                LogHelper.logInfo()
            }

            BillingResponseCode.DEVELOPER_ERROR -> {
                LogHelper.logInfo()
            }

            BillingResponseCode.ERROR -> {
                LogHelper.logInfo()
            }

            BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                LogHelper.logInfo()
            }

            BillingResponseCode.ITEM_ALREADY_OWNED -> {
                LogHelper.logInfo()
            }

            BillingResponseCode.ITEM_NOT_OWNED -> {
                LogHelper.logInfo()
            }

            BillingResponseCode.ITEM_UNAVAILABLE -> {
                LogHelper.logInfo()
            }

            BillingResponseCode.OK -> {
                LogHelper.logDebug()

                if (skuDetailsResult.skuDetailsList == null) {
                    LogHelper.logInfo()
                } else {
                    skuDetailsResult.skuDetailsList!!.forEach {
                        skusWithSkuDetails[it.sku] = it
                    }
                }

                // The result keeps the order and duplicates of skuList. A sku counts if it is
                // cached from this or any earlier query. Example: after a query for "a" and then
                // one for ["a", "b"] that returns only "b", both come back.
                return skuList.filter {
                    // find skuDetails (if the query has succeeded) otherwise this sku should not be present in the content
                    skusWithSkuDetails[it] != null
                }
            }

            BillingResponseCode.USER_CANCELED -> {
                LogHelper.logInfo()
            }

            BillingResponseCode.SERVICE_DISCONNECTED -> {
                LogHelper.logInfo()
            }

            BillingResponseCode.SERVICE_UNAVAILABLE -> {
                LogHelper.logInfo()
            }
        }

        return emptyList()
    }

    /**
     * Returns a currency code that SkuDetail has in its own object that has been previously fetched from Play Billing API.
     *
     * @param skuId item id to be purchased for which one is searching currency code.
     * @return currency code (ex. USD), or "USD" if no details are known for the sku.
     */
    fun getCurrencyCode(skuId: String) = skusWithSkuDetails[skuId]?.priceCurrencyCode ?: "USD"

    /**
     * @param skuId item id to be purchased for which one is searching.
     * @return formatted price, or an empty string if no details are known for the sku.
     */
    override fun getPrice(skuId: String) = skusWithSkuDetails[skuId]?.price ?: ""

    /**
     * @param skuId item id to be purchased for which one is searching.
     * @return price in micro-units, or 0 if no details are known for the sku.
     */
    override fun getPriceMicros(skuId: String): Long = skusWithSkuDetails[skuId]?.priceAmountMicros ?: 0

    /**
     * @param skuId item id to be purchased for which one is searching.
     * @return whether the skuDetails is available for this user, as it has been queried from the server.
     */
    fun isActiveSku(skuId: String): Boolean = skusWithSkuDetails.containsKey(skuId)

    /**
     * Used to consume purchases for items that user has bought. It blocks until the consumption
     * completes and logs the result.
     *
     * @param purchaseToken purchase token of an object to be consumed.
     */
    private fun consumePurchase(purchaseToken: String) {
        val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build()
        val consumeResult = runBlocking {
            billingClient.consumePurchase(consumeParams)
        }

        if (consumeResult.billingResult.responseCode == BillingResponseCode.OK) {
            LogHelper.logDebug()
        } else {
            consumeResult.billingResult.debugMessage
            LogHelper.logInfo()
        }
    }

    /**
     * Logs acknowledgment status of a [Purchase] i.e. [Purchase.isAcknowledged] that is used
     * for single transactions.
     *
     * @param list is a [List] of [Purchase] objects which can be subscriptions or in-app payments.
     * */
    private fun logAcknowledgementStatus(list: List<Purchase>) {
        for (purchase in list) {
            purchase.isAcknowledged
        }
        LogHelper.logDebug()
    }

    /**
     * Used to process purchases made in the app. For every purchased item that hasn't been
     * acknowledged yet, listeners are asked to verify the purchase.
     *
     * @param list is a [List] of [Purchase] object that represent either subscription or in-app purchase.
     */
    private fun processPurchases(list: List<Purchase>?) {
        list?.size
        LogHelper.logDebug()

        list?.forEach {
            // Only the first sku of a purchase is passed on. A purchase with an empty sku list
            // would throw here.
            val purchaseId = it.skus[0]
            val purchaseToken = it.purchaseToken

            // Only completed purchases that are not yet acknowledged are sent for verification.
            // Pending and already acknowledged ones are skipped, so re-queries don't report a
            // purchase twice.
            if (it.purchaseState == Purchase.PurchaseState.PURCHASED) {
                purchasedTokens.add(purchaseToken)
                if (!it.isAcknowledged) {
                    LogHelper.logDebug()
                    listeners.forEach { listener -> listener.onPurchaseVerified(purchaseId, it.originalJson, it.signature, it.orderId, purchaseToken) }
                }
            }
        }

        list?.let { logAcknowledgementStatus(it) }
    }

    /**
     * Queries in-app and subscription purchases and processes the results.
     */
    fun queryPurchases() {
        if (!billingClient.isReady) {
            LogHelper.logInfo()
        }
        LogHelper.logDebug()
        // In-app and subscription purchases are queried separately. Both results go to
        // processPurchases asynchronously, in no fixed order.
        billingClient.queryPurchasesAsync("inapp") { result, list -> processQueriedPurchases(this, result, list) }

        billingClient.queryPurchasesAsync("subs") { _, list -> processPurchases(list) }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun resume() {
        // Skipped while a billing flow is open, so purchases that arrive through
        // onPurchasesUpdated are not also delivered from a query.
        if (!billingFlowInProcess && billingClient.isReady) {
            // Runs on a background coroutine so the resume callback does not wait for the queries
            // to start.
            GlobalScope.launch { queryPurchases() }
        }
    }

    /**
     * Used to obtain skuDetails even if inventory query had not been done prior to making a purchase.
     *
     * @param skuId unique ID of item for which one is searching.
     * @param type type of item (whether it is subscription or in-app).
     * @return [SkuDetails] retrieved from Play Billing Library, or null if the query failed or found nothing.
     */
    private suspend fun querySingleInventoryItem(skuId: String, type: String): SkuDetails? {
        val params = SkuDetailsParams.newBuilder().setType(type).setSkusList(listOf(skuId)).build()
        val result = billingClient.querySkuDetails(params)

        val responseCode = result.billingResult.responseCode
        val debugMessage = result.billingResult.debugMessage
        LogHelper.logDebug()
        // 0 is BillingResponseCode.OK. Only the first returned detail is used, and it is not added
        // to the cache.
        return if (responseCode == 0) {
            result.skuDetailsList?.firstOrNull()
        } else {
            null
        }
    }

    override fun makePurchase(activity: Activity?, skuId: String, type: String, userId: String) {
        // get skus details from querying full inventory
        val skuDetails = skusWithSkuDetails.get(skuId)
            // this code attempts a single item query if skuDetails have been lost
            ?: runBlocking { querySingleInventoryItem(skuId, type) }
            ?: run {
                reportFailedPurchase(1008, "skuDetails not found", skuId)
                return
            }
        try {
            val flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .setObfuscatedAccountId(userId)
                    .build()
            // With a null activity no flow is launched.
            activity?.let {
                billingClient.launchBillingFlow(it, flowParams)
            }
            // Cleared again by handlePurchaseRegisteredToUser or reportFailedPurchase. Until then
            // resume() skips purchase queries.
            billingFlowInProcess = true
        } catch (e: IllegalStateException) {
            LogHelper.logError()
            reportFailedPurchase(1003, e.message, skuId)
        } catch (e: Exception) {
            LogHelper.logError()
            reportFailedPurchase(1006, e.message, skuId)
        }
    }

    /**
     * Reports failed purchase by detecting cause for failure by used the errr codes returned by
     * [BillingResponseCode]. This error code is then sent to [Listener] that has been added to
     * pass values from this instance to [StoreService].
     *
     * @param responseCode is the error code that is retrieved from Google Play Store.
     * @param debugMessage based on the response code.
     * @param skuId item id of the failed purchase.
     */
    private fun reportFailedPurchase(responseCode: Int, debugMessage: String? = null, skuId: String? = null) {
        listeners.forEach {
            it.onPurchaseFailed(matchGoogleErrorCodeToSDKErrorCode(responseCode), debugMessage, skuId)
        }
        // Every reported failure ends the flow, so resume() can query purchases again.
        billingFlowInProcess = false
    }

    /**
     * Used to match [BillingResponseCode] to SDK error code that will be used for error reporting.
     *
     * @param googleErrorCode error code retrieved from Google Play Store.
     * @return error code used within the SDK.
     */
    private fun matchGoogleErrorCodeToSDKErrorCode(googleErrorCode: Int): Int {
        // Several Google codes share one SDK code: ERROR and DEVELOPER_ERROR both give 1006. OK,
        // the service codes and any unlisted code all give 1000.
        return when (googleErrorCode) {
            BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                1000
            }

            BillingResponseCode.BILLING_UNAVAILABLE -> {
                1004
            }

            BillingResponseCode.USER_CANCELED -> {
                1002
            }

            BillingResponseCode.ERROR -> {
                1006
            }

            BillingResponseCode.DEVELOPER_ERROR -> {
                1006
            }

            BillingResponseCode.ITEM_ALREADY_OWNED -> {
                1005
            }

            BillingResponseCode.ITEM_NOT_OWNED -> {
                1007
            }

            BillingResponseCode.ITEM_UNAVAILABLE -> {
                1008
            }
            BillingResponseCode.SERVICE_TIMEOUT -> 1000
            BillingResponseCode.SERVICE_DISCONNECTED -> 1000
            BillingResponseCode.SERVICE_UNAVAILABLE -> { 1000 }

            BillingResponseCode.OK -> { 1000 }
            else -> {
                1000
            }
        }
    }

    /**
     * @return how many paid purchases the store has reported, 0 for a user who never paid.
     */
    fun getPurchaseCount(): Int = purchasedTokens.size

    fun removeBillingClientListener(listener: StoreService.Listener) {
        listeners.remove(listener)
    }

}
