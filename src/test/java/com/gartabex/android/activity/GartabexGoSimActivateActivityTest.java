package com.gartabex.android.activity;

import static backend.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import backend.BackendServer;
import backend.MvnoEndpoints;
import backend.TestBackend;

import com.gartabex.android.AppHost;
import com.gartabex.android.fragment.GartabexGoSimActivateFragment;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/** The Go SIM activation: a code entered on Wi-Fi activates the SIM in the phone and returns OK. */
@RunWith(RobolectricTestRunner.class)
public class GartabexGoSimActivateActivityTest {

    private static final String SERIAL = "8901260000000004321";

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
        TestBackend.accounts(server).addAccount("gosim", "secret8");
        TestBackend.signIn("gosim", "secret8");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimSerialNumber(SERIAL);
    }

    private static GartabexGoSimActivateFragment enter(GartabexGoSimActivateActivity activity, String code) {
        GartabexGoSimActivateFragment fragment = (GartabexGoSimActivateFragment) activity.fragment;
        fragment.activationCodeEditText.setText(code);
        assertTrue(fragment.activateButton.isEnabled());
        AppHost.tap(fragment.activateButton);
        return fragment;
    }

    @Test
    public void theCodeActivatesTheSimAndReturnsOk() {
        MvnoEndpoints.Sim sim = server.module(MvnoEndpoints.class).sim(SERIAL);
        sim.activationCode = "123456";
        GartabexGoSimActivateActivity activity = Robolectric.buildActivity(GartabexGoSimActivateActivity.class).setup().get();

        enter(activity, "123 456");

        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("ACTIVE", sim.status);
    }

    @Test
    public void anUnknownCodeShowsItsDialog() {
        GartabexGoSimActivateActivity activity = Robolectric.buildActivity(GartabexGoSimActivateActivity.class).setup().get();

        GartabexGoSimActivateFragment fragment = enter(activity, "999999");

        await(() -> fragment.getChildFragmentManager().findFragmentByTag(GartabexGoSimActivateFragment.NON_EXISTENT_CODE_DIALOG_TAG) != null);
        assertTrue(!activity.isFinishing());
    }
}
