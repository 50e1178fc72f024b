package com.gartabex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import backend.AccountEndpoints;
import com.gartabex.android.AppHost;
import com.gartabex.android.push.GcmBroadcastReceiver;
import com.lorlavel.textplus.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's np:// links open their screens: a push's removeads link the remove-ads screen, and from it the credit store. */
@RunWith(RobolectricTestRunner.class)
public class NpLinksTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        AppHost.startBackend();
        AppHost.backend.module(AccountEndpoints.class).addAccount("npuser", "secret44");
    }

    @Test
    public void buyCreditsLinkFromTheRemoveAdsScreenOpensTheStore() throws Exception {
        HomeActivity home = AppHost.signIn("npuser", "secret44");
        // the user opens a push notification whose link is removeads (the push library tells the app so)
        Bundle extra = new Bundle();
        extra.putString(GcmBroadcastReceiver.NP_LINK_KEY, "removeads");
        home.sendBroadcast(new Intent(home.getPackageName() + ".intent.APPBOY_NOTIFICATION_OPENED")
                .addCategory(home.getPackageName()).putExtra(GcmBroadcastReceiver.BUNDLE_EXTRA_KEY, extra));
        AppHost.idleMoment();

        Activity removeAds = follow(shadowOf(AppHost.app()).getNextStartedActivity());
        assertEquals(RemoveAdsActivity.class, removeAds.getClass());
        // the user scrolls to the credits card (after the header and two cards) and, once it shows, taps its button
        ListView cards = removeAds.findViewById(R.id.remove_ads_listView);
        cards.setSelection(3);
        assertTrue(AppHost.idleUntil(() -> cards.getFirstVisiblePosition() <= 3 && cards.getLastVisiblePosition() >= 3, 5000));
        AppHost.tap(cards.getChildAt(3 - cards.getFirstVisiblePosition()).findViewById(R.id.remove_ads_fontableButton));

        Activity store = follow(shadowOf(removeAds).getNextStartedActivity());
        assertEquals(StoreActivity.class, store.getClass());
    }

    /** The system's part: starts the activity the link resolves to, and shows the screen that one opens. */
    private static Activity follow(Intent link) throws Exception {
        assertEquals("np", link.getScheme());
        Intent resolved = new Intent(link).setClassName(AppHost.app(),
                AppHost.app().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        AppHost.show(resolved);
        return AppHost.show(shadowOf(AppHost.app()).getNextStartedActivity());
    }
}
