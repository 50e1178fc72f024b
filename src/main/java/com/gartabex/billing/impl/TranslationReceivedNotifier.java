/*
 * Tells one listener that a translation fetch finished; fetchTranslations posts one per listener
 * on the callback executor.
 */
package com.gartabex.billing.impl;

import com.gartabex.billing.BillingListener;

public final class TranslationReceivedNotifier implements Runnable {
    public final BillingListener listener;
    public TranslationReceivedNotifier(final BillingListener billingListener) {
        super();
        this.listener = billingListener;
    }

    @Override
    public final void run() {
        this.listener.onTranslationReceived();
    }
}
