package com.lorlavel.textplus.view.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.gartabex.android.AppHost;
import com.lorlavel.textplus.App;
import com.lorlavel.textplus.OlderAppSignIn;
import com.lorlavel.textplus.R;
import com.lorlavel.tplib.util.ActivityHelper;
import com.lorlavel.tplib.view.settings.BaseCompleteRegisterFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.Map;

import backend.AccountEndpoints;
import backend.OlderAppEndpoints;

/**
 * The older app's last registration step: the e-mail, birth date and gender are saved with the
 * backend replacement, the user is enrolled in voice with this device, and the home screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class CompleteRegisterActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        AppHost.startBackend();
    }

    /** Opens the last step and fills in the e-mail, a birth date and the gender. */
    private static CompleteRegisterActivity fillIn(App app, String email) {
        CompleteRegisterActivity screen = (CompleteRegisterActivity) AppHost.show(BaseCompleteRegisterFragment.getIntent(app, null));
        ((EditText) screen.findViewById(R.id.register_email)).setText(email);
        AppHost.tap(screen.findViewById(R.id.register_birth_date));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(1990, 0, 15);
        AppHost.tap(date.getButton(DialogInterface.BUTTON_POSITIVE));
        AppHost.idleMoment();
        AppHost.tap(screen.findViewById(R.id.register_gender_female));
        return screen;
    }

    @Test
    public void completesTheProfileAndGoesHome() throws Exception {
        AccountEndpoints.Account account = AppHost.backend.module(AccountEndpoints.class).addAccount("cora24", "secret1");
        App app = OlderAppSignIn.signIn("cora24", "secret1");

        CompleteRegisterActivity screen = fillIn(app, "cora@mail.example");
        AppHost.tap(screen.findViewById(R.id.register_done));
        assertTrue(AppHost.idleUntil(screen::isFinishing, 30_000));

        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityHelper.HomeTabTag.PEOPLE_TAB.name(), home.getStringExtra(ActivityHelper.EXTRA_HOME_TAB));
        OlderAppEndpoints older = AppHost.backend.module(OlderAppEndpoints.class);
        assertEquals("cora@mail.example", account.verifications.get(0).value);
        assertEquals("1990-01-15", older.birthDate(account));
        assertEquals(screen.getString(R.string.gender_female), account.persona.sex);
        assertEquals(false, older.preferences(account).get("autoSync"));
        assertTrue(older.voiceEnrolled(account) && app.getUserPrefs().getVoiceEnabled());
        Map<String, Object> device = account.devices.get(0);
        assertEquals(true, device.get("voiceEnabled"));
        assertTrue(app.getUserPrefs().isLoggedIn());
    }

    @Test
    public void aNetworkErrorHandsTheFormBack() throws Exception {
        AppHost.backend.module(AccountEndpoints.class).addAccount("dana25", "secret1");
        App app = OlderAppSignIn.signIn("dana25", "secret1");

        CompleteRegisterActivity screen = fillIn(app, "dana@mail.example");
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        int closed;
        try (ServerSocket port = new ServerSocket(0)) {
            closed = port.getLocalPort();
        }
        System.setProperty("gartabex.backend.url", "http://127.0.0.1:" + closed + "/");
        try {
            AppHost.tap(screen.findViewById(R.id.register_done));
            assertTrue(AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != date, 30_000));
        } finally {
            AppHost.startBackend();
        }

        assertTrue(screen.findViewById(R.id.register_done).isEnabled());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.register_progress).getVisibility());
    }
}
