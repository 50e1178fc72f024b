package com.gartabex.android.activity;

import android.app.Activity;
import android.os.Handler;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import app.account.PendingLogin;
import app.auth.providers.CasstTokenProvider;
import app.auth.providers.TpAuthProvider;
import app.main.MainThreadExecutor;

import com.gartabex.android.AppHost;
import com.gartabex.android.GartaBexApplication;
import com.gartabex.android.DeviceSettingsShadow;
import com.gartabex.android.view.SlidingTabStrip;
import com.lorlavel.textplus.R;

import backend.AccountEndpoints;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSettingsShadow.class)
public class HomeActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        AppHost.startBackend();
        AppHost.backend.module(AccountEndpoints.class).addAccount("homeuser", "secret44");
    }

    /** Job 2: with a signed-in user the splash opens the home screen with its five tabs. */
    @Test
    public void splashOpensHomeWithItsTabsForSignedInUser() throws Exception {
        GartaBexApplication app = AppHost.app();
        // Signs in the way the login screen does: the username provider with the typed credentials.
        TpAuthProvider provider = new TpAuthProvider(new MainThreadExecutor(new Handler()), app.urlConfig, app.appComponents.getCrashReporter(), new CasstTokenProvider());
        PendingLogin credentials = new PendingLogin("secret44");
        credentials.username = "homeuser";
        provider.setPendingLogin(credentials);
        app.appComponents.setAuthListenerRegistry(provider);
        provider.scheduleAuth();
        assertTrue(AppHost.idleUntil(() -> app.appComponents.getUserService().isLoggedIn(), 10000));

        Activity screen = AppHost.launch(5000);

        assertEquals(HomeActivity.class, screen.getClass());
        ViewPager pager = screen.findViewById(R.id.layout_home_viewpager);
        assertEquals(5, pager.getAdapter().getCount());
        SlidingTabStrip tabs = (SlidingTabStrip) ((ViewGroup) screen.findViewById(R.id.sliding_tab_layout)).getChildAt(0);
        assertEquals(5, tabs.getChildCount());
    }
}
