package com.lorlavel.textplus.view.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.android.billingclient.api.BillingClient;
import com.gartabex.android.AppHost;
import com.lorlavel.textplus.App;
import com.lorlavel.textplus.OlderAppSignIn;
import com.lorlavel.textplus.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.AccountEndpoints;
import backend.store.StoreLedger;

/**
 * The older app's minutes purchase screen lists the store's packs from the backend replacement and
 * buys through Play Billing: a paid purchase is registered with the backend, which adds the pack;
 * an unpaid one adds nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        AppHost.startBackend();
    }

    @After
    public void stopPaying() {
        BillingClient.setPaysForTesting(false);
    }

    /** Signs the user in, opens the screen and taps the first pack and Buy. */
    private static PurchaseActivity buyFirstPack(String user) throws Exception {
        AppHost.backend.module(AccountEndpoints.class).addAccount(user, "secret1");
        App app = OlderAppSignIn.signIn(user, "secret1");
        PurchaseActivity screen = (PurchaseActivity) AppHost.show(new Intent(app, app.getPurchaseActivityClass()));
        ListView packs = screen.findViewById(R.id.item_list);
        assertTrue(AppHost.idleUntil(() -> packs.getAdapter().getCount() == 3, 30_000));
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(screen).contains("100 credits"), 30_000));
        AppHost.tap(packs.getChildAt(0));
        AppHost.tap(screen.findViewById(R.id.buy));
        return screen;
    }

    @Test
    public void aPaidPackIsAddedToTheAccount() throws Exception {
        BillingClient.setPaysForTesting(true);
        PurchaseActivity screen = buyFirstPack("finn24");

        assertTrue(AppHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("100 minutes"), 30_000));
        assertEquals(100.0, StoreLedger.balance(AppHost.backend.module(AccountEndpoints.class).account("finn24").id), 0);
        AppHost.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(AppHost.idleUntil(screen::isFinishing, 30_000));
    }

    @Test
    public void anUnpaidBuyAddsNothing() throws Exception {
        PurchaseActivity screen = buyFirstPack("gail24");
        AppHost.idleUntil(() -> false, 1_000);

        assertEquals(0.0, StoreLedger.balance(AppHost.backend.module(AccountEndpoints.class).account("gail24").id), 0);
        assertTrue(!screen.isFinishing() && screen.findViewById(R.id.buy).isEnabled());
        assertTrue(!String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("minutes"));
    }
}
