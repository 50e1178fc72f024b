package com.gartabex.android.ads;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import app.account.PendingLogin;
import app.auth.providers.CasstTokenProvider;
import app.auth.providers.TpAuthProvider;
import app.main.MainThreadExecutor;

import backend.AccountEndpoints;
import backend.store.StoreLedger;

import com.gartabex.android.AppHost;
import com.gartabex.android.GartaBexApplication;
import com.gartabex.android.activity.HomeActivity;
import com.gartabex.android.store.GooglePlayBillingClientWrapper;
import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Set;


/**
 * Ads from the app's start: once consent is settled the ad SDKs start, and the home banner and
 * the app-open ad show; an ad-free user sees neither.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeAdsTest {

    private static final String[] FLAGS = {"persistent_bottom_banner_enabled", "app_open_ads_enabled", "ogury_consent_enabled"};

    @BeforeClass
    public static void startBackend() throws Exception {
        AppHost.startBackend();
        AccountEndpoints accounts = AppHost.backend.module(AccountEndpoints.class);
        accounts.addAccount("adsuser", "secret47");
        String adFreeId = accounts.addAccount("adfreeuser", "secret48").id;
        StoreLedger.credit(adFreeId, "purchase", "CREDIT", 200);
        StoreLedger.swapCredits(adFreeId, "ad_free_swap", "200.0");
    }

    /**
     * Nothing was bought on this device: the Play wrapper is one per process under Robolectric, so
     * an earlier test's paid purchase would stay in it (and a paying device gets no app open ad).
     */
    @Before
    public void forgetEarlierTestsPlayPurchases() throws Exception {
        Field tokens = GooglePlayBillingClientWrapper.class.getDeclaredField("purchasedTokens");
        tokens.setAccessible(true);
        ((Set<?>) tokens.get(AppHost.app().getBillingClient())).clear();
    }

    @Before
    public void enableAds() {
        for (String flag : FLAGS) {
            FirebaseRemoteConfig.getInstance().setRemoteValue(flag, "true");
        }
        FirebaseRemoteConfig.getInstance().setRemoteValue("app_open_ads_account_age_hours", "0");
    }

    @After
    public void restoreFlags() {
        for (String flag : FLAGS) {
            FirebaseRemoteConfig.getInstance().setRemoteValue(flag, "false");
        }
        FirebaseRemoteConfig.getInstance().setRemoteValue("app_open_ads_account_age_hours", "24");
    }

    @Test
    public void aUserWithAdsSeesTheBannerAndTheAppOpenAdOnceConsentIsSettled() throws Exception {
        GartaBexApplication app = signIn("adsuser", "secret47");

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The consent flow started the ad SDKs.
        assertTrue(AppHost.idleUntil(() -> app.configStore.getReady() && app.appOpenAdsManager.getCmpInitialized(), 10000));
        assertTrue(AppHost.idleUntil(() -> visibleBanner(home.getWindow().getDecorView()) != null, 10000));

        assertTrue(AppHost.idleUntil(() -> appOpenAd(app) != null, 10000));
        Object loaded = appOpenAd(app);
        app.appOpenAdsManager.showAdIfAvailable();
        // Shown and dismissed, so the next one is fetched.
        assertTrue(AppHost.idleUntil(() -> appOpenAd(app) != null && appOpenAd(app) != loaded, 10000));
    }

    @Test
    public void anAdFreeUserSeesNoAd() throws Exception {
        GartaBexApplication app = signIn("adfreeuser", "secret48");

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(AppHost.idleUntil(() -> app.configStore.getReady(), 10000));
        AppHost.idleUntil(() -> false, 1000);

        assertNull(visibleBanner(home.getWindow().getDecorView()));
        assertNull(appOpenAd(app));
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

    private static AdView visibleBanner(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof AdView) {
            return (AdView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdView found = visibleBanner(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Object appOpenAd(GartaBexApplication app) {
        try {
            Field field = AppOpenAdsManager.class.getDeclaredField("appOpenAd");
            field.setAccessible(true);
            return field.get(app.appOpenAdsManager);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
