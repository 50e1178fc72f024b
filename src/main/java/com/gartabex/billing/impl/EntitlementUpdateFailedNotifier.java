/*
 * Runnable posted to each listener when fetching the user fails; it reports an entitlement update
 * failure with the fixed code 1011.
 */
package com.gartabex.billing.impl;

import com.gartabex.billing.BillingListener;

public final class EntitlementUpdateFailedNotifier implements Runnable {
    public final BillingListener listener;

    public EntitlementUpdateFailedNotifier(final BillingListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.onEntitlementUpdateFailed(1011);
    }
}
