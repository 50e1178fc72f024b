package com.gartabex.android.store;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.android.billingclient.api.BillingClient;
import com.gartabex.android.AppHost;
import com.gartabex.util.LogHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import startup.LogSink;

/**
 * The store through Google Play: what the store lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GooglePlayBillingClientWrapperTest {

    private GooglePlayBillingClientWrapper wrapper;

    @Before
    public void setUp() {
        LogHelper.sink = new LogSink();
        wrapper = new GooglePlayBillingClientWrapper(RuntimeEnvironment.getApplication());
        AppHost.idleMoment();
    }

    @After
    public void tearDown() {
        wrapper.destroy();
        BillingClient.setPaysForTesting(false);
    }

    @Test
    public void listsTheCreditPacksAndPlansTheBackendSells() {
        assertEquals(Arrays.asList("credits_100", "credits_500"),
                wrapper.queryInventory(Arrays.asList("credits_100", "credits_500", "no_such_pack"), "inapp"));
        assertEquals(Arrays.asList("remove_ads_monthly"), wrapper.queryInventory(Arrays.asList("remove_ads_monthly"), "subs"));
        assertEquals("$0.99", wrapper.getPrice("credits_100"));
        assertEquals(990_000L, wrapper.getPriceMicros("credits_100"));
    }
}
