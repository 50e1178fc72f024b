package com.gartabex.android.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import backend.AccountEndpoints;
import backend.store.StoreLedger;

import com.gartabex.android.AppHost;
import com.gartabex.android.GartaBexApplication;
import com.lorlavel.textplus.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.gartabex.android.marketplace.MarketplaceStoreTest.button;
import static com.gartabex.android.marketplace.MarketplaceStoreTest.openStore;

/**
 * Buying through Google Play: the app acknowledges a paid purchase only once the backend
 * registered it, so one the backend could not register stays with Play and is granted when Play
 * hands it over again.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayPurchaseTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        AppHost.startBackend();
        AppHost.backend.module(AccountEndpoints.class).addAccount("playuser", "secret50");
    }

    @After
    public void playStopsPaying() {
        BillingClient.setPaysForTesting(false);
    }

    @Test
    public void aPurchaseTheBackendCouldNotRegisterIsGrantedWhenPlayHandsItOverAgain() throws Exception {
        Activity store = openStore(AppHost.signIn("playuser", "secret50"));
        GartaBexApplication app = AppHost.app();
        String userId = app.appComponents.getUserService().getUser().getUserId();
        int port = AppHost.backend.port();

        // Paid while the backend cannot be reached: nothing is registered, Play keeps the purchase.
        AppHost.backend.stop();
        try {
            BillingClient.setPaysForTesting(true);
            AppHost.tap(button(store.getWindow().getDecorView(), "$0.99"));
            assertTrue(AppHost.idleUntil(() -> app.getBillingClient().getPurchaseCount() > 0, 10000));
            // the app's attempt to register it has failed, as the store tells its user
            String failed = app.getString(R.string.error_purchase_registration_failed);
            assertTrue(AppHost.idleUntil(() -> {
                Dialog dialog = ShadowDialog.getLatestDialog();
                TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
                return message != null && failed.contentEquals(message.getText());
            }, 10000));
        } finally {
            AppHost.backend.start(port);
        }
        assertEquals(0, StoreLedger.balance(userId), 0.0);

        // Play hands its unacknowledged purchases over again (as at the app's next start).
        app.getBillingClient().queryPurchases();
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(store).contains("100.00"), 10000));
        assertEquals(100, StoreLedger.balance(userId), 0.0);
    }
}
