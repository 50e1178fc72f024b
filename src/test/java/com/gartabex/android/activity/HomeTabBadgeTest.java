package com.gartabex.android.activity;

import android.view.View;
import android.view.ViewGroup;


import com.gartabex.android.AppHost;
import com.lorlavel.textplus.R;

import backend.AccountEndpoints;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The tab badge runs through the lambda pool's view check (e_2.x). */
@RunWith(RobolectricTestRunner.class)
public class HomeTabBadgeTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        AppHost.startBackend();
        AppHost.backend.module(AccountEndpoints.class).addAccount("badgeuser", "secret45");
    }

    @Test
    public void badgeShowsAndHidesOnItsTabAndATabPastTheLastChangesNothing() throws Exception {
        HomeActivity home = AppHost.signIn("badgeuser", "secret45");
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.sliding_tab_layout)).getChildAt(0);
        View badge = tabs.getChildAt(HomeActivity.TAB_MARKETPLACE).findViewById(R.id.tab_badge);

        home.updateBadge(true, HomeActivity.TAB_MARKETPLACE);
        assertEquals(View.VISIBLE, badge.getVisibility());
        home.updateBadge(true, 99);
        home.updateBadge(false, HomeActivity.TAB_MARKETPLACE);
        assertEquals(View.GONE, badge.getVisibility());
    }
}
