package com.gartabex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.store.StoreLedger;

import com.gartabex.billing.Product;
import com.gartabex.billing.impl.BillingProductManager;

import org.junit.After;
import backend.TestBackend;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tptn.TptnSession;

/**
 * Swapping credits for a plan: the backend takes the credits and grants the plan; a NUMLOCK swap
 * needs a number first.
 */
@RunWith(RobolectricTestRunner.class)
public class CreditSwapActivityTest {

    private TptnSession session;
    private String userId;

    @BeforeClass
    public static void reservePorts() throws Exception {
        TestBackend.reservePorts();
    }

    @Before
    public void setUp() throws Exception {
        StoreLedger.reset();
        session = new TptnSession("swapper", "secret1");
        userId = session.app.appComponents.userService.getUser().getUserId();
        StoreLedger.credit(userId, "purchase", "CREDIT", 250);
        session.app.appComponents.userService.refreshUser();
        TptnSession.await(() -> session.app.appComponents.userService.getUser().getBalance() == 250);
    }

    @After
    public void tearDown() {
        session.close();
        StoreLedger.reset();
    }

    @Test
    public void aSwapTakesTheCreditsAndGrantsThePlan() {
        CreditSwapActivity activity = Robolectric.setupActivity(CreditSwapActivity.class);

        activity.makeCreditSwap(swapProduct("ad_free_swap"));

        TptnSession.await(() -> session.app.appComponents.userService.getUser().getBalance() == 50);
        assertTrue(StoreLedger.entitlements(userId).contains("AD_FREE"));
    }

    @Test
    public void aNumberLockNeedsANumber() {
        CreditSwapActivity activity = Robolectric.setupActivity(CreditSwapActivity.class);

        activity.makeCreditSwap(swapProduct("numlock_swap"));
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("com.gartabex.android.TAG_DIALOG_NEEDS_TPTN"));
        assertEquals(250, StoreLedger.balance(userId), 0.0);
        assertTrue(StoreLedger.entitlements(userId).isEmpty());
    }

    /** The swap product the screen loaded from the backend. */
    private Product swapProduct(String sku) {
        BillingProductManager billing = (BillingProductManager) session.app.appComponents.getBillingService();
        Product[] found = new Product[1];
        TptnSession.await(() -> {
            synchronized (billing.productsLock) {
                for (Product product : billing.products) {
                    if (sku.equals(product.getExternalProductId())) {
                        found[0] = product;
                    }
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
