package com.gartabex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import backend.store.StoreCatalogue;
import backend.store.StoreLedger;

import com.gartabex.android.AppHost;
import com.gartabex.android.ads.HomeAdsTest;
import com.gartabex.billing.Product;
import com.gartabex.billing.impl.BillingProductManager;
import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lorlavel.textplus.R;

import org.junit.After;
import backend.TestBackend;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import tptn.TptnSession;

/**
 * Swapping credits for a plan: the backend takes the credits and grants the plan, and the credit
 * history lists the purchase and the swap; a NUMLOCK swap needs a number first.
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
        FirebaseRemoteConfig.getInstance().setRemoteValue("persistent_bottom_banner_enabled", "true");
        AdView.setServedForTesting(true);
        StoreLedger.reset();
        session = new TptnSession("swapper", "secret1");
        userId = session.app.appComponents.userService.getUser().getUserId();
        // 500 credits bought through Play, registered with the backend
        StoreCatalogue.markPaid("swapper-credits", "credits_500");
        assertTrue(StoreLedger.registerPurchase(userId, "swapper-credits"));
        session.app.appComponents.userService.refreshUser();
        TptnSession.await(() -> session.app.appComponents.userService.getUser().getBalance() == 500);
    }

    @After
    public void tearDown() {
        session.close();
        StoreLedger.reset();
        FirebaseRemoteConfig.getInstance().setRemoteValue("persistent_bottom_banner_enabled", "false");
        AdView.setServedForTesting(false);
    }

    @Test
    public void removeAdsForCreditsSwapsThemForTheAdFreePlan() {
        HomeActivity home = session.home;
        assertTrue(AppHost.idleUntil(() -> HomeAdsTest.visibleBanner(home.getWindow().getDecorView()) != null, 10000));
        AppHost.tap(((ViewGroup) ((ViewGroup) home.findViewById(R.id.sliding_tab_layout)).getChildAt(0)).getChildAt(HomeActivity.TAB_MORE));
        assertTrue(AppHost.idleUntil(() -> home.findViewById(R.id.more_credit_swap) != null, 30000));
        AppHost.tap(home.findViewById(R.id.more_credit_swap));
        Activity swap = AppHost.follow(home, 1000);
        assertTrue(swap instanceof CreditSwapActivity);
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(swap).contains("Remove ads for credits"), 30000));

        ViewGroup products = swap.findViewById(R.id.container_products);
        for (int i = 0; i < products.getChildCount(); i++) {
            View row = products.getChildAt(i);
            TextView name = row.findViewById(R.id.textview_product_name);
            if (name != null && "Remove ads for credits".equals(name.getText().toString())) {
                AppHost.tap(row.findViewById(R.id.product_button));
            }
        }
        assertTrue(AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.product_title) != null, 5000));
        Dialog confirmation = ShadowDialog.getLatestDialog();
        assertEquals("Remove ads for credits", ((TextView) confirmation.findViewById(R.id.product_title)).getText().toString());
        AppHost.tap(confirmation.findViewById(R.id.btn_ok));

        assertTrue(AppHost.idleUntil(() -> StoreLedger.balance(userId) == 300 && StoreLedger.entitlements(userId).contains("AD_FREE"), 30000));
        assertTrue(AppHost.idleUntil(() -> session.app.appComponents.userService.getUser().getBalance() == 300, 30000));

        // The credit history lists the purchase and the swap, the swap going down.
        AppHost.tap(swap.findViewById(R.id.info_credits_balance));
        Activity history = AppHost.follow(swap, 1000);
        assertTrue(history instanceof EarningLedgerActivity);
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(history).containsAll(Arrays.asList("$500.00", "$200.00")), 30000));
        View swapLine = ledgerLine(history, "$200.00");
        assertEquals("Credit swap", ((TextView) swapLine.findViewById(R.id.earning_type_textView)).getText().toString());
        ImageView trend = swapLine.findViewById(R.id.trend_imageView);
        assertEquals(R.drawable.ic_trending_down, shadowOf(trend.getDrawable()).getCreatedFromResId());
        assertEquals("Purchase", ((TextView) ledgerLine(history, "$500.00").findViewById(R.id.earning_type_textView)).getText().toString());
        assertEquals(swap, AppHost.back(history));
        Activity back = AppHost.back(swap);
        assertEquals(home, back);
        assertTrue(AppHost.idleUntil(() -> HomeAdsTest.visibleBanner(home.getWindow().getDecorView()) == null, 10000));
    }

    @Test
    public void aNumberLockNeedsANumber() {
        CreditSwapActivity activity = Robolectric.setupActivity(CreditSwapActivity.class);

        activity.makeCreditSwap(swapProduct("numlock_swap"));

        assertTrue(AppHost.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("com.gartabex.android.TAG_DIALOG_NEEDS_TPTN") != null, 5000));
        assertEquals(500, StoreLedger.balance(userId), 0.0);
        assertTrue(StoreLedger.entitlements(userId).isEmpty());
    }

    /** The credit history's line showing the amount. */
    private static View ledgerLine(Activity history, String amount) {
        ViewGroup lines = history.findViewById(R.id.ledger_recyclerView);
        for (int i = 0; i < lines.getChildCount(); i++) {
            TextView shown = lines.getChildAt(i).findViewById(R.id.credits_amount_textView);
            if (amount.contentEquals(shown.getText())) {
                return lines.getChildAt(i);
            }
        }
        throw new AssertionError("no line of " + amount);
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
