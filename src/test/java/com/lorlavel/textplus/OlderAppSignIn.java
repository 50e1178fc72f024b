package com.lorlavel.textplus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.gartabex.android.AppHost;
import com.lorlavel.textplus.view.settings.LoginActivity;
import com.lorlavel.textplus.view.startup.InitActivity;

import org.robolectric.Robolectric;

/** Signs in as the older app's user does: its start screen, then its log-in screen (type, tap). */
public final class OlderAppSignIn {

    private OlderAppSignIn() {
    }

    public static App signIn(String username, String password) throws Exception {
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        LoginActivity login = (LoginActivity) AppHost.show(shadowOf(init).getNextStartedActivity());
        ((EditText) login.findViewById(R.id.account_username)).setText(username);
        ((EditText) login.findViewById(R.id.account_password)).setText(password);
        AppHost.tap(login.findViewById(R.id.login_button));
        assertTrue(AppHost.idleUntil(login::isFinishing, 30_000));
        return App.from(login);
    }
}
