package com.lorlavel.textplus.view.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

import com.gartabex.android.AppHost;
import com.lorlavel.textplus.App;
import com.lorlavel.textplus.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.AccountEndpoints;
import backend.BackendServer;

/**
 * The old app's registration, launched by explicit intent, creates the account in the backend
 * replacement and signs in.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer().start();
        System.setProperty("gartabex.backend.url", server.baseUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty("gartabex.backend.url");
        server.stop();
    }

    /** Fills the form as a user does and taps done. */
    private RegisterActivity register(String username, String email, String firstName, int gender) {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.register_username)).setText(username);
        ((EditText) activity.findViewById(R.id.register_password)).setText("secret1");
        ((EditText) activity.findViewById(R.id.register_email)).setText(email);
        ((EditText) activity.findViewById(R.id.nickname_first)).setText(firstName);
        ((EditText) activity.findViewById(R.id.nickname_last)).setText("Ray");
        AppHost.tap(activity.findViewById(gender));
        AppHost.tap(activity.findViewById(R.id.register_birth_date));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(1990, 0, 15);
        AppHost.tap(date.getButton(DialogInterface.BUTTON_POSITIVE));
        AppHost.idleMoment();
        ((CheckBox) activity.findViewById(R.id.checkbox_terms)).setChecked(true);

        AppHost.tap(activity.findViewById(R.id.register_done));
        return activity;
    }

    @Test
    public void registersAndSignsIn() throws Exception {
        RegisterActivity activity = register("bob7", "bob@mail.example", "Bob", R.id.register_gender_male);
        AppHost.idleUntil(activity::isFinishing, 30000);

        assertTrue(activity.isFinishing());
        AccountEndpoints.Account account = server.module(AccountEndpoints.class).account("bob7");
        assertNotNull(account);
        assertEquals("Bob", account.persona.firstName);
        assertTrue(App.from(activity).getUserPrefs().isLoggedIn());
    }

    @Test
    public void theRegisteringDialogClosesWhenTheScreenMovesOn() throws Exception {
        RegisterActivity activity = register("amy8", "amy@mail.example", "Amy", R.id.register_gender_female);
        assertTrue(AppHost.idleUntil(activity::isFinishing, 30000));

        Dialog registering = ShadowDialog.getLatestDialog();
        assertTrue(registering instanceof ProgressDialog);
        assertFalse(registering.isShowing());
    }
}
