package com.gartabex.android.fragment;

import static backend.TestBackend.await;
import static backend.TestBackend.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import backend.BackendServer;
import backend.MvnoEndpoints;
import backend.TestBackend;

import com.gartabex.android.AppHost;
import com.gartabex.android.activity.GartabexGoSimActivateActivity;
import com.lorlavel.textplus.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/** Resend code, hosted in the app's Go SIM activity: a new activation code is asked of the MVNO backend. */
@RunWith(RobolectricTestRunner.class)
public class GartabexGoResendCodeFragmentTest {

    private static BackendServer server;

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
        TestBackend.accounts(server).addAccount("goresend", "secret6");
        TestBackend.signIn("goresend", "secret6");
    }

    private static GartabexGoSimActivateActivity request(String email) {
        GartabexGoSimActivateActivity activity = Robolectric.buildActivity(GartabexGoSimActivateActivity.class).setup().get();
        GartabexGoResendCodeFragment fragment = new GartabexGoResendCodeFragment();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, GartabexGoResendCodeFragment.TAG).commitNow();
        fragment.emailEditText.setText(email);
        assertTrue(fragment.requestCodeButton.isEnabled());
        AppHost.tap(fragment.requestCodeButton);
        return activity;
    }

    @Test
    public void theCodeIsSentToTheSimsEmail() {
        MvnoEndpoints.Sim sim = server.module(MvnoEndpoints.class).sim("8901260000000005555");
        sim.activationCode = "654321";
        sim.email = "jade@mail.example";

        GartabexGoSimActivateActivity activity = request("Jade@mail.example");

        await(() -> shown(activity, GartabexGoResendCodeFragment.SUCCESS_DIALOG_TAG) != null);
        assertEquals(1, sim.codesSent);
    }

    @Test
    public void anEmailWithNoSimShowsTheError() {
        GartabexGoSimActivateActivity activity = request("nobody@mail.example");

        await(() -> shown(activity, GartabexGoResendCodeFragment.ERROR_DIALOG_TAG) != null);
        assertFalse(activity.isFinishing());
    }
}
