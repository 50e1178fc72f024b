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
import com.lorlavel.textplus.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/** The Go SIM activation, from the alert the app shows after sign-in: a code entered on Wi-Fi activates the SIM in the phone. */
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

    /**
     * The phone holds the Go SIM (its serial on the TelephonyManager) and the user allowed the app
     * to read the phone's state.
     */
    @Before
    public void setUp() {
        TestBackend.accounts(server).addAccount("gosim", "secret8");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimSerialNumber(SERIAL);
    }

    /** Signs in, taps Activate on the alert that shows over home, and returns the activation screen. */
    private static GartabexGoSimActivateActivity openFromTheAlert() {
        Activity alert = AppHost.logIn("gosim", "secret8");
        assertTrue(AppHost.texts(alert).toString(), AppHost.texts(alert).contains("Activate your SIM card"));
        AppHost.tap(alert.findViewById(R.id.activate_button));
        return (GartabexGoSimActivateActivity) AppHost.follow(alert, 500);
    }

    private static GartabexGoSimActivateFragment enter(GartabexGoSimActivateActivity activity, String code) {
        GartabexGoSimActivateFragment fragment = (GartabexGoSimActivateFragment) activity.fragment;
        fragment.activationCodeEditText.setText(code);
        assertTrue(fragment.activateButton.isEnabled());
        AppHost.tap(fragment.activateButton);
        return fragment;
    }

    @Test
    public void theAlertActivatesTheSimOnWifiAndOpensTheApnSettings() {
        MvnoEndpoints.Sim sim = server.module(MvnoEndpoints.class).sim(SERIAL);
        sim.activationCode = "123456";
        GartabexGoSimActivateActivity activity = openFromTheAlert();

        enter(activity, "123 456");

        Activity[] shows = {activity};
        await(() -> (shows[0] = AppHost.follow(shows[0], 100)) instanceof ApnSettingsActivity);
        assertEquals("ACTIVE", sim.status);
        assertTrue(AppHost.texts(shows[0]).toString(), AppHost.texts(shows[0]).toString().contains("Set up your phone to use your SIM."));
    }

    @Test
    public void anUnknownCodeShowsItsDialog() {
        GartabexGoSimActivateActivity activity = openFromTheAlert();

        GartabexGoSimActivateFragment fragment = enter(activity, "999999");

        await(() -> fragment.getChildFragmentManager().findFragmentByTag(GartabexGoSimActivateFragment.NON_EXISTENT_CODE_DIALOG_TAG) != null);
        assertTrue(!activity.isFinishing());
    }
}
