package com.gartabex.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import backend.AccountEndpoints;
import backend.store.StoreLedger;

import com.gartabex.android.AppHost;
import com.gartabex.android.activity.HomeActivity;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.lorlavel.textplus.R;
import com.tapjoy.Tapjoy;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The home screen's top-up tab: a video pays only when the ad network served one, and then the
 * backend credits it; "Complete offers" opens the offer wall, whose offers pay only when the
 * network has one.
 */
@RunWith(RobolectricTestRunner.class)
public class TopUpFragmentsTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        AppHost.startBackend();
        AppHost.backend.module(AccountEndpoints.class).addAccount("topupuser", "secret46");
        AppHost.backend.module(AccountEndpoints.class).addAccount("offeruser", "secret46");
    }

    @After
    public void serveNothing() {
        RewardedAd.setRewardForTesting(0);
        Tapjoy.setOfferForTesting(null, 0);
    }

    @Test
    public void aVideoPaysOnlyWhenTheNetworkServedOne() {
        HomeActivity home = AppHost.signIn("topupuser", "secret46");
        String userId = AppHost.app().appComponents.getUserService().getUser().getUserId();
        ViewPager pager = home.findViewById(R.id.layout_home_viewpager);
        pager.setCurrentItem(HomeActivity.TAB_TOP_UP);
        AppHost.idleUntil(() -> false, 1000);

        AppHost.tap(home.findViewById(R.id.top_up_watch_videos));
        AppHost.idleUntil(() -> false, 2000);
        assertEquals(0, StoreLedger.balance(userId), 0.0);

        // The network has a video now: back on the tab, the app loads it, and the watched video pays.
        RewardedAd.setRewardForTesting(1);
        pager.setCurrentItem(HomeActivity.TAB_MARKETPLACE);
        pager.setCurrentItem(HomeActivity.TAB_TOP_UP);
        AppHost.idleUntil(() -> false, 1000);
        AppHost.tap(home.findViewById(R.id.top_up_watch_videos));
        assertTrue(AppHost.idleUntil(() -> AppHost.app().appComponents.getUserService().getUser().getBalance() == 1, 10000));
        assertEquals(1, StoreLedger.balance(userId), 0.0);
    }

    @Test
    public void completeOffersOpensTheOfferWallWhichPaysOnlyForAnOfferTheNetworkHas() {
        HomeActivity home = AppHost.signIn("offeruser", "secret46");
        String userId = AppHost.app().appComponents.getUserService().getUser().getUserId();
        ((ViewPager) home.findViewById(R.id.layout_home_viewpager)).setCurrentItem(HomeActivity.TAB_TOP_UP);
        AppHost.idleUntil(() -> false, 1000);

        Activity wall = openOfferWall(home);
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(wall).contains("No offers right now"), 5000));
        wall.finish();
        AppHost.idleUntil(() -> false, 1500);

        Tapjoy.setOfferForTesting("Install a game", 2);
        Activity paying = openOfferWall(home);
        AppHost.tap(find(paying.getWindow().getDecorView(), "Install a game"));
        assertEquals(2, StoreLedger.balance(userId), 0.0);
        paying.finish();
    }

    private static Activity openOfferWall(HomeActivity home) {
        AppHost.tap(home.findViewById(R.id.top_up_offerwall));
        Intent[] next = new Intent[1];
        assertTrue(AppHost.idleUntil(() -> (next[0] = shadowOf(AppHost.app()).getNextStartedActivity()) != null, 10000));
        assertEquals("com.tapjoy.TJAdUnitActivity", next[0].getComponent().getClassName());
        return AppHost.show(next[0]);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
