package com.gartabex.ads.impl;

import static backend.TestBackend.hub;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.gartabex.ads.AdsService;
import com.gartabex.android.ads.AdConversationAdapterCookie;
import com.lorlavel.textplus.R;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.ViewBinder;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import backend.TestBackend;
import backend.store.StoreCatalogue;
import backend.store.StoreLedger;

/** The older ads service keeps the ad-free entitlement in force. */
@RunWith(RobolectricTestRunner.class)
public class AdsServiceImplTest {

    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = TestBackend.start();
        StoreLedger.forget(TestBackend.accounts(server).addAccount("fern", "secret7").id);
        StoreCatalogue.markPaid("adfree-token-12", "remove_ads_monthly");
        StoreLedger.registerPurchase(TestBackend.accounts(server).account("fern").id, "adfree-token-12");
    }

    @AfterClass
    public static void stopBackend() {
        StoreLedger.forget(TestBackend.accounts(server).account("fern").id);
        MoPubNative.clearServed();
        server.stop();
    }

    @Test
    public void anAdFreeUserIsServedNoNativeAd() {
        TestBackend.signIn("fern", "secret7");
        MoPubNative.serve(RuntimeEnvironment.getApplication().getString(R.string.mopub_live_list_native_ad_id),
                "Local news", "Fresh every hour", "Read");
        AdsService ads = hub().getAdsService();
        AdConversationAdapterCookie inbox = new AdConversationAdapterCookie(RuntimeEnvironment.getApplication(), null, "inbox",
                new ViewBinder.Builder(R.layout.native_ads_bottom_layout).build(), null);

        assertNull(ads.loadAd(AdsService.AD_TYPE_INLINE_SMART_BANNER_AD, inbox));
        assertFalse(ads.isAdLoadingInProgress(AdsService.AD_TYPE_INLINE_SMART_BANNER_AD, inbox));
    }
}
