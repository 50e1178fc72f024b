package com.gartabex.android;

import android.app.Activity;

import com.gartabex.android.activity.LandingPageActivity;
import com.gartabex.util.LogHelper;
import com.google.android.play.core.assetpacks.h2_2;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSettingsShadow.class)
public class GartaBexApplicationTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        AppHost.startBackend();
    }

    /** Job 1: the app starts its services, and with nobody signed in the launcher leads to the landing screen. */
    @Test
    public void startShowsLandingWhenNobodyIsSignedIn() throws Exception {
        GartaBexApplication app = AppHost.app();
        assertTrue(LogHelper.sink instanceof startup.LogSink);
        assertNotNull(app.appComponents);
        assertSame(app.appComponents.getRemoteConfigService(), h2_2.e);
        assertNotNull(app.deviceRegistrar);
        assertTrue(app.urlConfig.umsUrl.startsWith(AppHost.backend.baseUrl()));
        assertFalse(app.appComponents.getUserService().isLoggedIn());

        Activity screen = AppHost.launch(3000);

        assertEquals(LandingPageActivity.class, screen.getClass());
    }
}
