package com.gartabex.android.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.gartabex.billing.BillingListener;
import com.gartabex.billing.Product;
import com.gartabex.billing.impl.BillingProductManager;
import com.gartabex.configuration.RemoteConfigService;
import com.gartabex.data.User;
import com.gartabex.user.UserService;
import com.gartabex.util.LogHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import app.analytics.AnalyticsProvider;
import app.api.ApiProvider;
import app.services.TaskExecutor;
import app.settings.SettingsStore;
import startup.LogSink;
import testsupport.Fakes;

/**
 * Buying through Google Play while Play answers unpaid, and the acknowledgement after the backend
 * registered a paid purchase.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GooglePlayPurchaseTest {

    private GooglePlayBillingClientWrapper wrapper;

    @Before
    public void setUp() {
        LogHelper.sink = new LogSink();
        wrapper = new GooglePlayBillingClientWrapper(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        wrapper.destroy();
        BillingClient.setPaysForTesting(false);
    }

    @Test
    public void anUnpaidPurchaseGrantsNothing() {
        Fakes.Calls api = new Fakes.Calls();
        Fakes.Calls listener = new Fakes.Calls();
        User user = Fakes.of(User.class, map("getUserId", "user-1"));
        Map<String, Object> userAnswers = map("getUser", user);
        BillingProductManager manager = new BillingProductManager(null, Fakes.of(UserService.class, userAnswers),
                Fakes.of(ApiProvider.class, api, map("registerPurchase", true)), wrapper,
                Fakes.of(SettingsStore.class, null), new Fakes.InlineExecutor(), inline(), Fakes.of(RemoteConfigService.class, null));
        manager.addListener(Fakes.of(BillingListener.class, listener, null));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        manager.makeInAppPurchase(activity, Fakes.of(Product.class, map("getExternalProductId", "credits_100")));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, listener.count("onPurchaseFailed"));
        assertEquals(0, listener.count("onPurchaseSuccess"));
        assertEquals(0, api.count("registerPurchase"));
        assertEquals(0, wrapper.getPurchaseCount());
    }

    @Test
    public void aPaidPurchaseIsAcknowledgedOnlyOnceTheBackendRegisteredIt() {
        Fakes.Calls api = new Fakes.Calls();
        User user = Fakes.of(User.class, map("getUserId", "user-1"));
        BillingProductManager manager = new BillingProductManager(null, Fakes.of(UserService.class, map("getUser", user)),
                Fakes.of(ApiProvider.class, api, map("registerPurchase", false)), wrapper,
                Fakes.of(SettingsStore.class, null), new Fakes.InlineExecutor(), inline(), Fakes.of(RemoteConfigService.class, null));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BillingClient.setPaysForTesting(true);

        manager.makeInAppPurchase(activity, Fakes.of(Product.class, map("getExternalProductId", "credits_500")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, api.count("registerPurchase"));

        // The backend refused it, so Play still holds it unacknowledged and hands it over again.
        wrapper.queryPurchases();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, api.count("registerPurchase"));
        assertTrue(wrapper.getPurchaseCount() > 0);
    }

    private static TaskExecutor inline() {
        return new TaskExecutor() {
            @Override
            public void post(Runnable command) {
                command.run();
            }

            @Override
            public void postDelayed(Runnable command, long delay) {
                command.run();
            }
        };
    }

    private static Map<String, Object> map(String name, Object value) {
        Map<String, Object> answers = new HashMap<>();
        answers.put(name, value);
        return answers;
    }
}
