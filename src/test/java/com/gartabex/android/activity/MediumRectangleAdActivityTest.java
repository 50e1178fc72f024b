package com.gartabex.android.activity;

import static backend.TestBackend.hub;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.gartabex.ads.impl.AdsServiceImpl;
import com.gartabex.android.ads.AdsWrapperImpl;
import com.mopub.mobileads.MoPubView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import backend.TestBackend;

/** The full-screen medium rectangle ad screen, launched by an explicit intent. */
@RunWith(RobolectricTestRunner.class)
public class MediumRectangleAdActivityTest {

    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = TestBackend.start();
        TestBackend.accounts(server).addAccount("mira", "secret7");
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    private static MediumRectangleAdActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(MediumRectangleAdActivity.class,
                new Intent(app, MediumRectangleAdActivity.class)).setup().get();
    }

    @Test
    public void showsTheLoadedMediumRectangle() {
        TestBackend.signIn("mira", "secret7");
        // the test's own ad: a loaded medium rectangle held by the MoPub wrapper
        MoPubView ad = new MoPubView(RuntimeEnvironment.getApplication());
        ((AdsWrapperImpl) ((AdsServiceImpl) hub().getAdsService()).adsWrapper).mediumRectangleView = ad;

        MediumRectangleAdActivity screen = launch();

        assertFalse(screen.isFinishing());
        assertSame(screen.rootView, ad.getParent());
    }

    @Test
    public void finishesWhenNoAdIsHeld() {
        TestBackend.signIn("mira", "secret7");

        assertTrue(launch().isFinishing());
    }
}
