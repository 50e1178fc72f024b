package com.gartabex.android.ads;

import static backend.TestBackend.await;
import static backend.TestBackend.hub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.gartabex.ads.AdsService;
import com.gartabex.ads.AdsServiceListener;
import com.lorlavel.textplus.R;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.ViewBinder;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import backend.TestBackend;

/** The MoPub ads wrapper loads native ads for the conversation and call lists. */
@RunWith(RobolectricTestRunner.class)
public class AdsWrapperImplTest {

    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = TestBackend.start();
        TestBackend.accounts(server).addAccount("ada", "secret7");
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    @After
    public void serveNoMore() {
        MoPubNative.clearServed();
    }

    /** Records the cookies of the loaded ads and of the failed loads. */
    private static final class Results implements AdsServiceListener {
        final List<Object> loaded = new ArrayList<>();
        final List<Object> failed = new ArrayList<>();

        @Override
        public void onNativeAdLoaded(Object ad, Object cookie) {
            loaded.add(cookie);
        }

        @Override
        public void onNativeAdFailedToLoad(Object ad, int errorCode, Object cookie) {
            failed.add(cookie);
        }

        @Override
        public void onShouldShowAd(boolean show) {
        }
    }

    private static AdCookie cookie(String id) {
        Context app = RuntimeEnvironment.getApplication();
        return new AdConversationAdapterCookie(app, null, id,
                new ViewBinder.Builder(R.layout.native_ads_bottom_layout).titleId(R.id.native_ad_title_textView).build(), null);
    }

    @Test
    public void loadsANativeAdForTheConversationList() {
        TestBackend.signIn("ada", "secret7");
        MoPubNative.serve(RuntimeEnvironment.getApplication().getString(R.string.mopub_live_list_native_ad_id),
                "Local news", "Fresh every hour", "Read");
        AdsService ads = hub().getAdsService();
        Results results = new Results();
        ads.addListener(results);
        AdCookie inbox = cookie("inbox");

        ads.loadAd(AdsService.AD_TYPE_INLINE_SMART_BANNER_AD, inbox);
        assertTrue(ads.isAdLoadingInProgress(AdsService.AD_TYPE_INLINE_SMART_BANNER_AD, cookie("inbox")));
        await(() -> !results.loaded.isEmpty());

        assertSame(inbox, results.loaded.get(0));
        assertFalse(ads.isAdLoadingInProgress(AdsService.AD_TYPE_INLINE_SMART_BANNER_AD, inbox));
    }

    @Test
    public void anUnfilledRequestReportsTheFailure() {
        TestBackend.signIn("ada", "secret7");
        AdsService ads = hub().getAdsService();
        Results results = new Results();
        ads.addListener(results);
        AdCookie calls = new AdCallAdapterCookie(RuntimeEnvironment.getApplication(), null, "calls",
                new ViewBinder.Builder(R.layout.native_ads_bottom_layout).build(), null);

        ads.loadAd(AdsService.AD_TYPE_CALLLOG, calls);
        await(() -> !results.failed.isEmpty());

        assertEquals(0, results.loaded.size());
        assertSame(calls, results.failed.get(0));
    }
}
