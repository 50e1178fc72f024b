package com.gartabex.android.marketplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;

import backend.AccountEndpoints;
import backend.store.StoreLedger;

import com.gartabex.android.AppHost;
import com.gartabex.android.activity.HomeActivity;
import com.gartabex.android.activity.StoreActivity;
import com.lorlavel.textplus.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * The home screen's marketplace tab opens the store, on every visit, which lists the balance, the
 * credit packs and the plans; buying while Play answers unpaid grants nothing, a paid purchase is
 * granted by the backend's registration and the store shows the new balance.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketplaceStoreTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        AppHost.startBackend();
        AppHost.backend.module(AccountEndpoints.class).addAccount("storeuser", "secret45");
        AppHost.backend.module(AccountEndpoints.class).addAccount("payinguser", "secret49");
    }

    @Test
    public void theStoreListsBalancePacksAndPlansOnEachVisitAndAnUnpaidPurchaseGrantsNothing() {
        HomeActivity home = AppHost.signIn("storeuser", "secret45");
        String userId = AppHost.app().appComponents.getUserService().getUser().getUserId();
        StoreLedger.credit(userId, "PAID", 12);

        Activity store = openStore(home);
        // the balance arrives from the backend
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(store).contains("12.00"), 10000));
        List<String> texts = AppHost.texts(store);
        assertTrue(texts.contains("$"));
        assertTrue(texts.containsAll(Arrays.asList("100 credits", "1200 credits", "Remove ads", "Premium")));

        // Buying the 100-credit pack: Play answers unpaid, so nothing is granted.
        AppHost.tap(button(store.getWindow().getDecorView(), "$0.99"));
        AppHost.idleUntil(() -> false, 2000);
        assertEquals(12, StoreLedger.balance(userId), 0.0);
        assertTrue(AppHost.texts(store).contains("12.00"));

        // Back home and into the store again: the products are listed again.
        assertEquals(home, AppHost.back(store));
        openStore(home);
    }

    @Test
    public void aPaidPurchaseIsGrantedAndTheStoreShowsTheNewBalance() {
        HomeActivity home = AppHost.signIn("payinguser", "secret49");
        String userId = AppHost.app().appComponents.getUserService().getUser().getUserId();
        Activity store = openStore(home);

        BillingClient.setPaysForTesting(true);
        try {
            AppHost.tap(button(store.getWindow().getDecorView(), "$0.99"));
            assertTrue(AppHost.idleUntil(() -> AppHost.texts(store).contains("100.00"), 10000));
        } finally {
            BillingClient.setPaysForTesting(false);
        }
        assertEquals(100, StoreLedger.balance(userId), 0.0);
    }

    /** Marketplace tab, then Refill: returns the store once its packs are listed. */
    public static Activity openStore(HomeActivity home) {
        ((ViewPager) home.findViewById(R.id.layout_home_viewpager)).setCurrentItem(HomeActivity.TAB_MARKETPLACE);
        AppHost.tap(home.findViewById(R.id.marketplace_refill));
        Activity store = AppHost.follow(home, 3000);
        assertEquals(StoreActivity.class, store.getClass());
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(store).contains("500 credits"), 30000));
        return store;
    }

    public static View button(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
