package com.gartabex.android.activity;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import app.account.PendingLogin;
import app.auth.providers.CasstTokenProvider;
import app.auth.providers.TpAuthProvider;
import app.main.MainThreadExecutor;

import com.gartabex.android.AppHost;
import com.gartabex.android.DeviceSettingsShadow;
import com.gartabex.android.GartaBexApplication;
import com.lorlavel.textplus.R;

import backend.AccountEndpoints;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The tab badge runs through the lambda pool's view check (e_2.x). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSettingsShadow.class)
public class HomeTabBadgeTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        AppHost.startBackend();
        AppHost.backend.module(AccountEndpoints.class).addAccount("badgeuser", "secret45");
    }

    @Test
    public void badgeShowsAndHidesOnItsTabAndATabPastTheLastChangesNothing() throws Exception {
        GartaBexApplication app = AppHost.app();
        TpAuthProvider provider = new TpAuthProvider(new MainThreadExecutor(new Handler()), app.urlConfig, app.appComponents.getCrashReporter(), new CasstTokenProvider());
        PendingLogin credentials = new PendingLogin("secret45");
        credentials.username = "badgeuser";
        provider.setPendingLogin(credentials);
        app.appComponents.setAuthListenerRegistry(provider);
        provider.scheduleAuth();
        assertTrue(AppHost.idleUntil(() -> app.appComponents.getUserService().isLoggedIn(), 10000));
        HomeActivity home = (HomeActivity) AppHost.launch(5000);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.sliding_tab_layout)).getChildAt(0);
        View badge = tabs.getChildAt(HomeActivity.TAB_MARKETPLACE).findViewById(R.id.tab_badge);

        home.updateBadge(true, HomeActivity.TAB_MARKETPLACE);
        assertEquals(View.VISIBLE, badge.getVisibility());
        home.updateBadge(true, 99);
        home.updateBadge(false, HomeActivity.TAB_MARKETPLACE);
        assertEquals(View.GONE, badge.getVisibility());
    }
}
