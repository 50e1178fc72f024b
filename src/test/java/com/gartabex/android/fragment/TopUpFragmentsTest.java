package com.gartabex.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;

import androidx.viewpager.widget.ViewPager;

import app.account.PendingLogin;
import app.auth.providers.CasstTokenProvider;
import app.auth.providers.TpAuthProvider;
import app.main.MainThreadExecutor;

import backend.AccountEndpoints;
import backend.store.StoreLedger;

import com.gartabex.ads.EarningServiceListener;
import com.gartabex.android.AppHost;
import com.gartabex.android.GartaBexApplication;
import com.gartabex.android.activity.HomeActivity;
import com.lorlavel.textplus.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import rewards.earning.EarningServiceImpl;
import testsupport.Fakes;

/**
 * The home screen's top-up tab: a watched rewarded video is credited by the backend and the
 * balance refreshed; the offer wall opens.
 */
@RunWith(RobolectricTestRunner.class)
public class TopUpFragmentsTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        AppHost.startBackend();
        AppHost.backend.module(AccountEndpoints.class).addAccount("topupuser", "secret46");
    }

    @Test
    public void aWatchedVideoIsCreditedAndTheOfferWallOpens() {
        GartaBexApplication app = AppHost.app();
        TpAuthProvider provider = new TpAuthProvider(new MainThreadExecutor(new Handler()), app.urlConfig, app.appComponents.getCrashReporter(), new CasstTokenProvider());
        PendingLogin credentials = new PendingLogin("secret46");
        credentials.username = "topupuser";
        provider.setPendingLogin(credentials);
        app.appComponents.setAuthListenerRegistry(provider);
        provider.scheduleAuth();
        assertTrue(AppHost.idleUntil(() -> app.appComponents.getUserService().isLoggedIn(), 10000));
        String userId = app.appComponents.getUserService().getUser().getUserId();
        EarningServiceImpl earning = (EarningServiceImpl) app.appComponents.getSettingsService();
        Fakes.Calls events = new Fakes.Calls();
        earning.addListener(Fakes.of(EarningServiceListener.class, events, null));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.layout_home_viewpager)).setCurrentItem(HomeActivity.TAB_TOP_UP);
        assertTrue(AppHost.idleUntil(() -> events.count("onRewardedVideoLoaded") > 0, 10000));

        home.findViewById(R.id.top_up_watch_videos).performClick();
        assertTrue(AppHost.idleUntil(() -> app.appComponents.getUserService().getUser().getBalance() == 1, 10000));
        assertEquals(1, events.count("onRewardEarned"));
        assertEquals(1, StoreLedger.balance(userId), 0.0);

        home.findViewById(R.id.top_up_offerwall).performClick();
        assertTrue(AppHost.idleUntil(() -> events.count("onOfferWallShown") == 1, 10000));
    }
}
