// Stand-in for Google Play Billing (com.android.billingclient:billing): only the members the app calls.
package com.android.billingclient.api

data class SkuDetailsResult(val billingResult: BillingResult, val skuDetailsList: List<SkuDetails>?)

data class ConsumeResult(val billingResult: BillingResult, val purchaseToken: String?)

suspend fun BillingClient.querySkuDetails(params: SkuDetailsParams): SkuDetailsResult =
    if (isReady) SkuDetailsResult(BillingClient.result(BillingClient.BillingResponseCode.OK, ""), BillingClient.details(params))
    else SkuDetailsResult(BillingClient.result(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, "not connected"), null)

suspend fun BillingClient.consumePurchase(params: ConsumeParams): ConsumeResult =
    ConsumeResult(BillingClient.consume(params), params.purchaseToken)
