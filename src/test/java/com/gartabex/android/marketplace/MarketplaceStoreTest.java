package com.gartabex.android.marketplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.account.PendingLogin;
import app.auth.providers.CasstTokenProvider;
import app.auth.providers.TpAuthProvider;
import app.main.MainThreadExecutor;

import com.android.billingclient.api.BillingClient;

import backend.AccountEndpoints;
import backend.store.StoreLedger;

import com.gartabex.android.AppHost;
import com.gartabex.android.GartaBexApplication;
import com.gartabex.android.activity.HomeActivity;
import com.gartabex.android.activity.StoreActivity;
import com.gartabex.android.store.GooglePlayBillingClientWrapper;
import com.gartabex.billing.BillingListener;
import com.gartabex.billing.impl.BillingProductManager;
import com.lorlavel.textplus.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import testsupport.Fakes;

/**
 * The home screen's marketplace tab opens the store, which lists the balance, the credit packs and
 * the plans; buying while Play answers unpaid grants nothing, a paid purchase is granted by the
 * backend's registration.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketplaceStoreTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        AppHost.startBackend();
        AppHost.backend.module(AccountEndpoints.class).addAccount("storeuser", "secret45");
        AppHost.backend.module(AccountEndpoints.class).addAccount("payinguser", "secret49");
    }

    /**
     * The Play wrapper is one per process and outlives the test's Application under Robolectric:
     * the billing managers of earlier tests' Applications are dropped from it, as a process holds
     * only this one.
     */
    @Before
    public void dropEarlierApplicationsBillingManagers() throws Exception {
        Field field = GooglePlayBillingClientWrapper.class.getDeclaredField("listeners");
        field.setAccessible(true);
        ((List<?>) field.get(AppHost.app().getBillingClient())).retainAll(
                Collections.singletonList(AppHost.app().appComponents.getBillingService()));
    }

    @Test
    public void theStoreListsBalancePacksAndPlansAndAnUnpaidPurchaseGrantsNothing() throws Exception {
        GartaBexApplication app = signIn("storeuser", "secret45");
        String userId = app.appComponents.getUserService().getUser().getUserId();
        StoreLedger.credit(userId, "purchase", "CREDIT", 12);

        Activity store = openStoreFromHome(app);
        List<String> texts = AppHost.texts(store);
        assertTrue(texts.contains("$"));
        assertTrue(texts.contains("12.00"));
        assertTrue(texts.containsAll(Arrays.asList("100 credits", "1200 credits", "Remove ads", "Premium")));

        // Buying the 100-credit pack: Play answers unpaid, so nothing is granted.
        int paidBefore = app.getBillingClient().getPurchaseCount();
        button(store.getWindow().getDecorView(), "$0.99").performClick();
        AppHost.idleUntil(() -> false, 2000);
        assertEquals(12, StoreLedger.balance(userId), 0.0);
        assertEquals(12, app.appComponents.getUserService().getUser().getBalance(), 0.0);
        assertEquals(paidBefore, app.getBillingClient().getPurchaseCount());
    }

    @Test
    public void aPaidPurchaseIsGrantedOnceTheBackendRegisteredIt() throws Exception {
        GartaBexApplication app = signIn("payinguser", "secret49");
        String userId = app.appComponents.getUserService().getUser().getUserId();
        Fakes.Calls outcomes = new Fakes.Calls();
        ((BillingProductManager) app.appComponents.getBillingService()).addListener(Fakes.of(BillingListener.class, outcomes, null));
        Activity store = openStoreFromHome(app);

        BillingClient.setPaysForTesting(true);
        try {
            button(store.getWindow().getDecorView(), "$0.99").performClick();
            assertTrue(AppHost.idleUntil(() -> outcomes.count("onPurchaseSuccess") == 1, 10000));
        } finally {
            BillingClient.setPaysForTesting(false);
        }
        assertEquals(100, StoreLedger.balance(userId), 0.0);
        assertEquals(0, outcomes.count("onPurchaseFailed"));
    }

    private static GartaBexApplication signIn(String username, String password) {
        GartaBexApplication app = AppHost.app();
        TpAuthProvider provider = new TpAuthProvider(new MainThreadExecutor(new Handler()), app.urlConfig, app.appComponents.getCrashReporter(), new CasstTokenProvider());
        PendingLogin credentials = new PendingLogin(password);
        credentials.username = username;
        provider.setPendingLogin(credentials);
        app.appComponents.setAuthListenerRegistry(provider);
        provider.scheduleAuth();
        assertTrue(AppHost.idleUntil(() -> app.appComponents.getUserService().isLoggedIn(), 10000));
        return app;
    }

    /** The home screen's marketplace tab opens the store; returns it once the packs are listed. */
    private static Activity openStoreFromHome(GartaBexApplication app) throws Exception {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.marketplace_refill).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), next.getComponent().getClassName());
        Activity store = AppHost.show(next);
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(store).contains("500 credits"), 10000));
        return store;
    }

    private static View button(View view, String text) {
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
