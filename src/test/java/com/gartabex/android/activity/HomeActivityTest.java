package com.gartabex.android.activity;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.gartabex.android.AppHost;
import com.gartabex.android.view.SlidingTabStrip;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lorlavel.textplus.R;

import backend.AccountEndpoints;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        AppHost.startBackend();
        AppHost.backend.module(AccountEndpoints.class).addAccount("homeuser", "secret44");
    }

    /** With a signed-in user the splash opens the home screen with its five tabs. */
    @Test
    public void splashOpensHomeWithItsTabsForSignedInUser() throws Exception {
        AppHost.signIn("homeuser", "secret44");

        Activity screen = AppHost.launch(5000);

        assertEquals(HomeActivity.class, screen.getClass());
        ViewPager pager = screen.findViewById(R.id.layout_home_viewpager);
        assertEquals(5, pager.getAdapter().getCount());
        SlidingTabStrip tabs = (SlidingTabStrip) ((ViewGroup) screen.findViewById(R.id.sliding_tab_layout)).getChildAt(0);
        assertEquals(5, tabs.getChildCount());
    }

    /** An app_update_type outside 0..2 from remote config is no update; the home screen still opens. */
    @Test
    public void unknownRemoteUpdateTypeStillOpensHome() throws Exception {
        FirebaseRemoteConfig.getInstance().setRemoteValue("app_update_type", "3");
        try {
            AppHost.signIn("homeuser", "secret44");

            Activity screen = AppHost.launch(5000);

            assertEquals(HomeActivity.class, screen.getClass());
        } finally {
            FirebaseRemoteConfig.getInstance().setRemoteValue("app_update_type", "0");
        }
    }
}
