package com.gartabex.android.activity;

import static backend.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSubscriptionManager;

import java.io.IOException;

/** The Go SIM activation, from the alert the app shows after sign-in: a code entered on Wi-Fi activates the SIM in the phone. */
@RunWith(RobolectricTestRunner.class)
public class GartabexGoSimActivateActivityTest {

    private static final String SERIAL = "8901260000000004321";
    private static final int SUB_ID = 7;

    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws IOException {
        server = TestBackend.start();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    /** The phone holds the Go SIM: its serial on the TelephonyManager, its carrier's subscription active. */
    @Before
    public void setUp() {
        TestBackend.accounts(server).addAccount("gosim", "secret8");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimSerialNumber(SERIAL);
        shadowOf((SubscriptionManager) app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE)).setActiveSubscriptionInfos(
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(SUB_ID).setCarrierName("Gartabex").buildSubscriptionInfo());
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

    /**
     * Phone settings on the APN screen asks to read the phone's state; once allowed, the phone's APN
     * settings open on the Go SIM's subscription.
     */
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

        AppHost.tap(shows[0].findViewById(R.id.phone_settings));
        AppHost.follow(shows[0], 500);
        ShadowActivity.IntentForResult[] apn = {null};
        await(() -> (apn[0] = shadowOf(shows[0]).getNextStartedActivityForResult()) != null && Settings.ACTION_APN_SETTINGS.equals(apn[0].intent.getAction()));
        assertEquals(SUB_ID, apn[0].intent.getIntExtra("sub_id", -1));
    }

    @Test
    public void anUnknownCodeShowsItsDialog() {
        GartabexGoSimActivateActivity activity = openFromTheAlert();

        GartabexGoSimActivateFragment fragment = enter(activity, "999999");

        await(() -> fragment.getChildFragmentManager().findFragmentByTag(GartabexGoSimActivateFragment.NON_EXISTENT_CODE_DIALOG_TAG) != null);
        assertTrue(!activity.isFinishing());
    }
}
