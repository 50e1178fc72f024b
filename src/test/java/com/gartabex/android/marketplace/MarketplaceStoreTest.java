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

import backend.AccountEndpoints;
import backend.store.StoreLedger;

import com.gartabex.android.AppHost;
import com.gartabex.android.DeviceSettingsShadow;
import com.gartabex.android.GartaBexApplication;
import com.gartabex.android.activity.HomeActivity;
import com.gartabex.android.activity.StoreActivity;
import com.lorlavel.textplus.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/**
 * The home screen's marketplace tab opens the store, which lists the balance, the credit packs and
 * the plans; buying while Play answers unpaid grants nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSettingsShadow.class)
public class MarketplaceStoreTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        AppHost.startBackend();
        AppHost.backend.module(AccountEndpoints.class).addAccount("storeuser", "secret45");
    }

    @Test
    public void theStoreListsBalancePacksAndPlansAndAnUnpaidPurchaseGrantsNothing() throws Exception {
        GartaBexApplication app = AppHost.app();
        TpAuthProvider provider = new TpAuthProvider(new MainThreadExecutor(new Handler()), app.urlConfig, app.appComponents.getCrashReporter(), new CasstTokenProvider());
        PendingLogin credentials = new PendingLogin("secret45");
        credentials.username = "storeuser";
        provider.setPendingLogin(credentials);
        app.appComponents.setAuthListenerRegistry(provider);
        provider.scheduleAuth();
        assertTrue(AppHost.idleUntil(() -> app.appComponents.getUserService().isLoggedIn(), 10000));
        String userId = app.appComponents.getUserService().getUser().getUserId();
        StoreLedger.credit(userId, "purchase", "CREDIT", 12);

        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.marketplace_refill).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), next.getComponent().getClassName());
        Activity store = AppHost.show(next);

        assertTrue(AppHost.idleUntil(() -> AppHost.texts(store).contains("500 credits"), 10000));
        List<String> texts = AppHost.texts(store);
        assertTrue(texts.contains("$"));
        assertTrue(texts.contains("12.00"));
        assertTrue(texts.containsAll(Arrays.asList("100 credits", "1200 credits", "Remove ads", "Premium")));

        // Buying the 100-credit pack: Play answers unpaid, so nothing is granted.
        button(store.getWindow().getDecorView(), "$0.99").performClick();
        AppHost.idleUntil(() -> false, 2000);
        assertEquals(12, StoreLedger.balance(userId), 0.0);
        assertEquals(12, app.appComponents.getUserService().getUser().getBalance(), 0.0);
        assertEquals(0, app.getBillingClient().getPurchaseCount());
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
