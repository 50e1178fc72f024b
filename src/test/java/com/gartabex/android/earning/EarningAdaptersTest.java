package com.gartabex.android.earning;

import static backend.TestBackend.await;
import static backend.TestBackend.hub;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import app.ads.EarningCallbackListener;
import app.ads4.EmptyEarningListener;

import backend.BackendServer;
import backend.TestBackend;

import com.aerserv.sdk.AerServSdk;
import com.apponboard.sdk.AppOnboard;
import com.gartabex.ads.EarningServiceListener;
import com.lorlavel.textplus.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The older earnings-wrapper adapters report to the app's earning service: an AerServ video that
 * pays and an AppOnboard demo played to its end reach the service's listeners; no ad, no reward.
 */
@RunWith(RobolectricTestRunner.class)
public class EarningAdaptersTest {

    private static BackendServer server;

    private final List<String> heard = new ArrayList<>();
    private EarningCallbackListener cookie;

    @BeforeClass
    public static void startBackend() throws IOException {
        server = TestBackend.start();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    @Before
    public void setUp() {
        TestBackend.accounts(server).addAccount("earner", "secret4");
        TestBackend.signIn("earner", "secret4");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        cookie = new EarningCallbackListener(RuntimeEnvironment.getApplication(), activity);
        hub().earningService.addListener(new EmptyEarningListener() {
            @Override
            public void onRewardEarned(int amount) {
                heard.add("reward " + amount);
            }

            @Override
            public void onRewardedVideoShowFailed(EarningServiceListener.EarningErrorCode errorCode) {
                heard.add("failed " + errorCode);
            }

            @Override
            public void onGameDemoFinished() {
                heard.add("demo finished");
            }
        });
    }

    @After
    public void tearDown() {
        AerServSdk.setRewardForTesting(null);
    }

    private AerServEarning aerServ() {
        AerServEarning aerServ = new AerServEarning();
        aerServ.init(cookie, hub().earningService.getDispatcher(), null, "u-1", "USD", "US", "en", null);
        return aerServ;
    }

    @Test
    public void aPaidAerServVideoIsCredited() {
        AerServSdk.setRewardForTesting(new BigDecimal("0.25"));

        aerServ().requestVideo(cookie, "earn");

        await(() -> heard.contains("reward 25"));
    }

    @Test
    public void withoutAnAdAerServPaysNothing() {
        aerServ().requestVideo(cookie, "earn");

        await(() -> !heard.isEmpty());
        assertEquals("failed NO_VIDEO", heard.get(0));
    }

    @Test
    public void aFinishedAppOnboardDemoReachesTheEarningService() {
        AppOnboardEarning appOnboard = new AppOnboardEarning();
        appOnboard.init(cookie, hub().earningService.getDispatcher(), null, "u-1", "USD", null, null, null);
        AppOnboard.setZoneReadyForTesting(RuntimeEnvironment.getApplication().getString(R.string.apponboard_usd_zone_id), true);

        appOnboard.showGameDemo(cookie, "earn");

        await(() -> heard.contains("demo finished"));
    }
}
