package com.gartabex.android.activity;

import static backend.TestBackend.await;
import static backend.TestBackend.hub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.gartabex.ads.AdsService;
import com.gartabex.android.ads.AdCookie;
import com.lorlavel.textplus.R;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.ViewBinder;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import backend.TestBackend;

/** The full-screen native ad screen, launched by an explicit intent. */
@RunWith(RobolectricTestRunner.class)
public class NativeInterstitialAdActivityTest {

    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = TestBackend.start();
        TestBackend.accounts(server).addAccount("nina", "secret7");
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    @After
    public void serveNoMore() {
        MoPubNative.clearServed();
    }

    private static NativeInterstitialAdActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(NativeInterstitialAdActivity.class,
                new Intent(app, NativeInterstitialAdActivity.class)).setup().get();
    }

    @Test
    public void showsTheLoadedInterstitialAd() {
        TestBackend.signIn("nina", "secret7");
        Context app = RuntimeEnvironment.getApplication();
        MoPubNative.serve(app.getString(R.string.mopub_interstitial_native_ad_id), "Sunny deals", "Half price today", "Open");
        ViewBinder binder = new ViewBinder.Builder(R.layout.native_ads_bottom_layout)
                .titleId(R.id.native_ad_title_textView).textId(R.id.native_ad_body_textView).build();
        AdsService ads = hub().getAdsService();
        ads.loadInterstitial(new AdCookie(app, null, "interstitial", binder, null));
        await(ads::isInterstitialAvailable);

        NativeInterstitialAdActivity screen = launch();

        assertFalse(screen.isFinishing());
        assertEquals("Sunny deals", ((TextView) screen.findViewById(R.id.native_ad_title_textView)).getText().toString());
        assertEquals("Half price today", ((TextView) screen.findViewById(R.id.native_ad_body_textView)).getText().toString());
    }

    @Test
    public void finishesWhenNoAdIsHeld() {
        TestBackend.signIn("nina", "secret7");

        assertTrue(launch().isFinishing());
    }
}
