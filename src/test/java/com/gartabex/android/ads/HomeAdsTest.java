package com.gartabex.android.ads;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import backend.AccountEndpoints;
import backend.store.StoreLedger;

import com.gartabex.android.AppHost;
import com.gartabex.android.GartaBexApplication;
import com.gartabex.android.activity.HomeActivity;
import com.gartabex.android.fragment.LogOutFragmentTest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * Ads from the app's start: once consent is settled the ad SDKs start, and the home banner and
 * the app-open ad show when the network serves them; an ad-free user sees neither.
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
        StoreLedger.credit(adFreeId, "PAID", 200);
        StoreLedger.swapCredits(adFreeId, "ad_free_swap", "200.0");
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
        AdView.setServedForTesting(false);
        AppOpenAd.setServedForTesting(false);
    }

    @Test
    public void theBannerAndTheAppOpenAdShowOnlyOnceTheNetworkServesThem() {
        HomeActivity home = AppHost.signIn("adsuser", "secret47");
        GartaBexApplication app = AppHost.app();
        // The consent flow started the ad SDKs, which have nothing to serve.
        assertTrue(AppHost.idleUntil(() -> app.configStore.getReady() && app.appOpenAdsManager.getCmpInitialized(), 10000));
        AppHost.idleUntil(() -> false, 1000);
        assertNull(visibleBanner(home.getWindow().getDecorView()));
        assertNull(appOpenAd(app));

        AdView.setServedForTesting(true);
        AppOpenAd.setServedForTesting(true);
        // The user signs out and in again: a new home screen asks for its banner.
        LogOutFragmentTest.signOut(home);
        HomeActivity again = AppHost.signIn("adsuser", "secret47");
        assertTrue(AppHost.idleUntil(() -> visibleBanner(again.getWindow().getDecorView()) != null, 10000));
        assertTrue(AppHost.idleUntil(() -> appOpenAd(app) != null, 10000));
        Object loaded = appOpenAd(app);
        // The user leaves the app and opens it again: the ad shows as the app comes to the front,
        // and once dismissed the next one is fetched.
        assertTrue(AppHost.reopen() == again);
        assertTrue(AppHost.idleUntil(() -> appOpenAd(app) != null && appOpenAd(app) != loaded, 10000));
    }

    @Test
    public void anAdFreeUserSeesNoAdEvenWhenTheNetworkServesOne() {
        AdView.setServedForTesting(true);
        AppOpenAd.setServedForTesting(true);
        HomeActivity home = AppHost.signIn("adfreeuser", "secret48");
        GartaBexApplication app = AppHost.app();
        assertTrue(AppHost.idleUntil(() -> app.configStore.getReady(), 10000));
        AppHost.idleUntil(() -> false, 1000);

        assertNull(visibleBanner(home.getWindow().getDecorView()));
        assertNull(appOpenAd(app));
    }

    public static AdView visibleBanner(View view) {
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
