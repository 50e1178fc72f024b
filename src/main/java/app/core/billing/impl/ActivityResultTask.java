package app.core.billing.impl;

import android.content.Intent;

import com.gartabex.android.store.GooglePlayBillingClientWrapper;
import com.gartabex.billing.impl.BillingProductManager;

/**
 * A screen got a result back (from the store's purchase flow, for one): the store's purchases are
 * queried again, so one finished meanwhile is registered. Queued on the billing manager's executor.
 */
public final class ActivityResultTask implements Runnable {

    public final BillingProductManager billingManager;
    public final int requestCode;
    public final int resultCode;
    public final Intent data;

    public ActivityResultTask(BillingProductManager billingManager, int requestCode, int resultCode, Intent data) {
        this.billingManager = billingManager;
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    @Override
    public void run() {
        if (billingManager.billingClient instanceof GooglePlayBillingClientWrapper) {
            ((GooglePlayBillingClientWrapper) billingManager.billingClient).queryPurchases();
        }
    }
}
