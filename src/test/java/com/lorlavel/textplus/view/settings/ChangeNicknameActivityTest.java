package com.lorlavel.textplus.view.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.gartabex.android.AppHost;
import com.lorlavel.textplus.App;
import com.lorlavel.textplus.R;
import com.lorlavel.tplib.model.TextPlusAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import backend.AccountEndpoints;
import backend.BackendServer;

/**
 * The old app's name screen, launched by explicit intent, saves the name on the signed-in user's
 * persona in the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeNicknameActivityTest {

    private BackendServer server;
    private AccountEndpoints.Account account;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer().start();
        account = server.module(AccountEndpoints.class).addAccount("ann", "secret1");
        System.setProperty("gartabex.backend.url", server.baseUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty("gartabex.backend.url");
        server.stop();
    }

    private static void waitFor(AtomicReference<?> answer) {
        AppHost.idleUntil(() -> answer.get() != null, 30000);
    }

    @Test
    public void savesTheNameOnThePersona() throws Exception {
        App app = App.from(RuntimeEnvironment.getApplication());
        final AtomicReference<TextPlusAPI.LoginResult> login = new AtomicReference<>();
        app.getTextPlusAPI().login("ann", "secret1", new TextPlusAPI.DataCallback<TextPlusAPI.LoginResult>() {
            @Override
            public void callback(TextPlusAPI.LoginResult data) {
                login.set(data);
            }
        });
        waitFor(login);
        assertEquals(TextPlusAPI.LoginResult.SUCCESS, login.get());

        ChangeNicknameActivity activity = Robolectric.buildActivity(ChangeNicknameActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.nickname_first)).setText("Ann");
        ((EditText) activity.findViewById(R.id.nickname_last)).setText("Lee");
        AppHost.tap(activity.findViewById(R.id.edit_text_done));
        assertTrue(AppHost.idleUntil(activity::isFinishing, 30000));
        assertEquals("Ann", account.persona.firstName);
        assertEquals("Lee", account.persona.lastName);
        assertEquals("Ann Lee", app.getUserPrefs().getNickname());
    }
}
