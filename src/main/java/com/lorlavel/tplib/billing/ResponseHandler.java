package com.lorlavel.tplib.billing;

import com.lorlavel.tplib.service.BaseBillingService;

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

    /** Runs the call on the observer's thread, when a screen observes. */
    private static synchronized void post(final Call call) {
        final PurchaseObserver o = observer;
        if (o != null) {
            o.handler.post(new Runnable() {
                @Override
                public void run() {
                    call.on(o);
                }
            });
        }
    }

    private interface Call {
        void on(PurchaseObserver o);
    }

    /** Tells the observer, on its thread, whether billing is available. */
    public static void checkBillingSupportedResponse(final boolean supported) {
        post(new Call() {
            @Override
            public void on(PurchaseObserver o) {
                o.onBillingSupported(supported);
            }
        });
    }

    /** The store's answer to a purchase request. */
    public static void responseCodeReceived(final BaseBillingService.RequestPurchase request, final Consts.ResponseCode responseCode) {
        post(new Call() {
            @Override
            public void on(PurchaseObserver o) {
                o.onRequestPurchaseResponse(request, responseCode);
            }
        });
    }

    /** A purchase the textPlus server verified. */
    public static void purchaseResponse(final Consts.PurchaseState purchaseState, final String totalMinutesBought, final long purchaseTime) {
        post(new Call() {
            @Override
            public void on(PurchaseObserver o) {
                o.onPurchaseStateChange(purchaseState, totalMinutesBought, purchaseTime);
            }
        });
    }

    /** The textPlus server refused to verify a purchase. */
    public static void errorFromLorlavelServer() {
        post(new Call() {
            @Override
            public void on(PurchaseObserver o) {
                o.onErrorFromLorlavelServer();
            }
        });
    }
}
