package com.gartabex.android.analytics;

import static org.junit.Assert.assertEquals;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.leanplum.Leanplum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/** With Leanplum switched on in the remote config, the reporter starts it and tracks the events it is handed. */
@RunWith(RobolectricTestRunner.class)
public class LeanplumAnalyticsReporterTest {

    @Test
    public void aCreditSwapIsTrackedAsAPurchase() {
        FirebaseRemoteConfig.getInstance().setRemoteValue("leanplum_enabled", "true");
        Leanplum.clearEvents();
        LeanplumAnalyticsReporter reporter = new LeanplumAnalyticsReporter();
        reporter.startAnalyticsService(RuntimeEnvironment.getApplication());

        HashMap<String, String> details = new HashMap<>();
        details.put("price", "4.99");
        details.put("skuid", "credits_100");
        reporter.logAnalyticsEvent("creditSwapSuccess", details);
        reporter.logAnalyticsEvent("searchGifTapped", new HashMap<>());

        assertEquals(2, Leanplum.events().size());
        assertEquals("Purchase", Leanplum.events().get(0).name);
        assertEquals(4.99, Leanplum.events().get(0).value, 0.0001);
        assertEquals("credits_100", Leanplum.events().get(0).info);
        assertEquals("searchGifTapped", Leanplum.events().get(1).name);
    }
}
