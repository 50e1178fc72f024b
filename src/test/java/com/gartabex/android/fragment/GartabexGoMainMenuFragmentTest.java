package com.gartabex.android.fragment;

import static backend.TestBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;

import backend.BackendServer;
import backend.MvnoEndpoints;
import backend.TestBackend;

import com.gartabex.android.AppHost;
import com.gartabex.android.activity.GartabexGoSimActivateActivity;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lorlavel.textplus.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/** The Go SIM menu, hosted in the app's Go SIM activity: the SIM's state and data balance from the MVNO backend. */
@RunWith(RobolectricTestRunner.class)
public class GartabexGoMainMenuFragmentTest {

    private static final String SERIAL = "8901260000000007777";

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
        TestBackend.accounts(server).addAccount("gomenu", "secret9");
        TestBackend.signIn("gomenu", "secret9");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimSerialNumber(SERIAL);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
    }

    /** Opens the menu and taps refresh: the SIM's state and balance are read from the backend. */
    private static GartabexGoMainMenuFragment openAndRefresh() {
        GartabexGoSimActivateActivity activity = Robolectric.buildActivity(GartabexGoSimActivateActivity.class).setup().get();
        GartabexGoMainMenuFragment fragment = new GartabexGoMainMenuFragment();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, GartabexGoMainMenuFragment.TAG).commitNow();
        AppHost.tap(fragment.refreshButton);
        return fragment;
    }

    @Test
    public void aLowBalanceShowsItsNoticeAndAddDataOpensTheAccountPage() {
        MvnoEndpoints.Sim sim = server.module(MvnoEndpoints.class).sim(SERIAL);
        sim.status = "ACTIVE";
        sim.remainingBytes = 512L * 1024 * 1024;
        FirebaseRemoteConfig.getInstance().setRemoteValue("mvno_settings_url_ma_add_data", "https://account.example/add-data");

        GartabexGoMainMenuFragment fragment = openAndRefresh();

        await(() -> fragment.dataBalanceLabel.getText().toString().equals("0.50 GB left"));
        assertEquals(View.VISIBLE, fragment.dataBalanceCard.getVisibility());
        assertEquals(View.VISIBLE, fragment.lowBalanceNotice.getVisibility());
        assertEquals(View.GONE, fragment.restartCard.getVisibility());
        assertTrue(fragment.refreshButton.getAnimation() == null);

        AppHost.tap(fragment.addDataCard);

        Intent opened = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://account.example/add-data", opened.getDataString());
    }

    @Test
    public void anInactiveSimOffersOnlyTheRestart() {
        server.module(MvnoEndpoints.class).sim(SERIAL).status = "INACTIVE";

        GartabexGoMainMenuFragment fragment = openAndRefresh();

        await(() -> fragment.restartCard.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, fragment.dataBalanceCard.getVisibility());
        assertEquals(View.GONE, fragment.addLineCard.getVisibility());
    }
}
