package com.gartabex.android.activity;

import static backend.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import backend.AccountEndpoints;
import backend.BackendServer;
import backend.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class TextPlusToGartaBexUpgradeActivityTest {

    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws IOException {
        server = TestBackend.start();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    @Test
    public void anOldAppUserIsUpgradedWithItsStoredTokenAndLandsOnHome() {
        AccountEndpoints accounts = TestBackend.accounts(server);
        accounts.addLegacyUser("legacy-token-1", "olduser");
        TestBackend.hub().getLegacyStorage().saveToken("legacy-token-1");

        TextPlusToGartaBexUpgradeActivity activity = Robolectric.buildActivity(TextPlusToGartaBexUpgradeActivity.class).setup().get();
        await(activity::isFinishing);

        assertNotNull(accounts.account("olduser"));
        assertEquals("olduser", TestBackend.hub().getUserService().getUser().getCurrentPersona().getDisplayString());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void anUnknownTokenIsRefusedAndLeadsToLanding() {
        TestBackend.hub().getLegacyStorage().saveToken("not-a-token");

        TextPlusToGartaBexUpgradeActivity activity = Robolectric.buildActivity(TextPlusToGartaBexUpgradeActivity.class).setup().get();
        await(activity::isFinishing);

        assertNull(TestBackend.hub().getUserService().getUser());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LandingPageActivity.class.getName(), next.getComponent().getClassName());
    }
}
