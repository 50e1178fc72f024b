package com.lorlavel.textplus.view.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.android.controller.ActivityController;

import backend.AccountEndpoints;
import backend.BackendServer;

/**
 * The old app's sign-in screen, launched by explicit intent, signs in through the backend
 * replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer().start();
        server.module(AccountEndpoints.class).addAccount("ann", "secret1");
        System.setProperty("gartabex.backend.url", server.baseUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty("gartabex.backend.url");
        server.stop();
    }

    private LoginActivity signIn(String username, String password) {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.account_username)).setText(username);
        ((EditText) activity.findViewById(R.id.account_password)).setText(password);
        AppHost.tap(activity.findViewById(R.id.login_button));
        assertTrue(AppHost.idleUntil(() -> activity.findViewById(R.id.login_button).isEnabled(), 30000));
        return activity;
    }

    @Test
    public void signsInAndCloses() throws Exception {
        LoginActivity activity = signIn("ann", "secret1");

        assertTrue(activity.isFinishing());
        App app = App.from(activity);
        assertTrue(app.getUserPrefs().isLoggedIn());
        assertEquals("ann", app.getUserPrefs().getUsername().getUsername());
    }

    @Test
    public void wrongPasswordStaysSignedOut() throws Exception {
        LoginActivity activity = signIn("ann", "wrong1");

        assertFalse(activity.isFinishing());
        assertNull(App.from(activity).getUserPrefs().getToken());
    }
}
