package com.gartabex.android.fragment;

import static backend.TestBackend.await;
import static backend.TestBackend.hub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.gartabex.android.activity.LandingPageActivity;
import com.gartabex.android.activity.LogoutActivity;
import com.lorlavel.textplus.R;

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
public class LogOutFragmentTest {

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
    public void signingOutEndsTheSession() {
        AccountEndpoints accounts = TestBackend.accounts(server);
        AccountEndpoints.Account ivy = accounts.addAccount("ivy", "secret8");
        TestBackend.signIn("ivy", "secret8");
        LogoutActivity activity = Robolectric.buildActivity(LogoutActivity.class).setup().get();

        activity.findViewById(R.id.no_matchables_sign_out).performClick();

        await(() -> hub().getUserService().getUser() == null && shadowOf(activity).peekNextStartedActivity() != null);
        assertFalse(accounts.hasSession(ivy));
        assertEquals(LandingPageActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
