package com.lorlavel.tplib.billing;

import android.app.Activity;
import android.os.Handler;

import com.lorlavel.tplib.service.BaseBillingService;

/**
 * Hears the billing answers on the screen's thread (through its handler).
 */
public abstract class PurchaseObserver {

    protected final Activity activity;
    protected final Handler handler;

    public PurchaseObserver(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    public abstract void onBillingSupported(boolean supported);

    public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String totalMinutesBought, long purchaseTime);

    public abstract void onRequestPurchaseResponse(BaseBillingService.RequestPurchase request, Consts.ResponseCode responseCode);

    public abstract void onRestoreTransactionsResponse(BaseBillingService.RestoreTransactions request, Consts.ResponseCode responseCode);

    /** The textPlus server could not verify a purchase. */
    public abstract void onErrorFromLorlavelServer();
}
