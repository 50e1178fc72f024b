package com.lorlavel.tplib.billing;

/**
 * Hands the billing answers to the observer of the screen on top.
 */
public final class ResponseHandler {

    private static PurchaseObserver observer;

    private ResponseHandler() {
    }

    public static synchronized void register(PurchaseObserver o) {
        observer = o;
    }

    public static synchronized void unregister(PurchaseObserver o) {
        if (observer == o) {
            observer = null;
        }
    }

    /** Tells the observer, on its thread, whether billing is available. */
    public static synchronized void checkBillingSupportedResponse(final boolean supported) {
        final PurchaseObserver o = observer;
        if (o != null) {
            o.handler.post(new Runnable() {
                @Override
                public void run() {
                    o.onBillingSupported(supported);
                }
            });
        }
    }
}
