package com.gartabex.android.fragment;

import static com.gartabex.android.AppHost.follow;
import static com.gartabex.android.AppHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.EditText;

import com.gartabex.android.AppHost;
import com.gartabex.android.activity.ChangePasswordActivity;
import com.gartabex.android.activity.HomeActivity;
import com.gartabex.android.activity.LandingPageActivity;
import com.gartabex.android.activity.LogoutActivity;
import com.gartabex.android.services.LogoutPushNotificationService;
import com.lorlavel.textplus.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.IOException;

import backend.AccountEndpoints;

/** Signing out from the More tab's sign-out row, and signing in again in the same run. */
@RunWith(RobolectricTestRunner.class)
public class LogOutFragmentTest {

    @BeforeClass
    public static void startBackend() throws IOException {
        AppHost.startBackend();
    }

    private static AccountEndpoints accounts() {
        return AppHost.backend.module(AccountEndpoints.class);
    }

    /** Taps a row of the home screen's More tab and returns the screen it opens. */
    private static Activity moreRow(HomeActivity home, int row) {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.sliding_tab_layout)).getChildAt(0);
        AppHost.tap(tabs.getChildAt(HomeActivity.TAB_MORE));
        assertTrue(idleUntil(() -> home.findViewById(row) != null, 5000));
        AppHost.tap(home.findViewById(row));
        return follow(home, 1000);
    }

    /** More -> sign-out row -> "Sign out"; returns the landing screen the sign-out opens. */
    public static Activity signOut(HomeActivity home) {
        Activity screen = moreRow(home, R.id.more_sign_out);
        assertTrue(screen instanceof LogoutActivity);
        assertTrue(AppHost.texts(screen).contains(screen.getString(R.string.no_matchables_sign_out)));
        AppHost.tap(screen.findViewById(R.id.no_matchables_sign_out));
        Activity[] shown = {screen};
        assertTrue(idleUntil(() -> (shown[0] = follow(shown[0], 100)) instanceof LandingPageActivity, 30000));
        return shown[0];
    }

    @Test
    public void theMoreTabSignsOutAndSchedulesTheLogoutReminder() {
        AccountEndpoints.Account account = accounts().addAccount("sigrid", "secret8");
        HomeActivity home = AppHost.signIn("sigrid", "secret8");
        // the user allows the app's alarms and reminders
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // she changes her mind: back on the sign-out screen goes up to home
        assertEquals(home, AppHost.back(moreRow(home, R.id.more_sign_out)));

        signOut(home);

        assertFalse(accounts().hasSession(account));
        // the app's chat connection ends with the sign-out: the chat server no longer has her online
        assertTrue(idleUntil(() -> !AppHost.messaging.isOnline("sigrid@app.example"), 5000));
        AlarmManager alarms = (AlarmManager) AppHost.app().getSystemService(Context.ALARM_SERVICE);
        assertTrue(shadowOf(alarms).getScheduledAlarms().stream().anyMatch(alarm -> LogoutPushNotificationService.class.getName()
                .equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())));
    }

    @Test
    public void signsInAgainAfterSigningOutWithTheSameAndThenAChangedPassword() {
        AccountEndpoints.Account account = accounts().addAccount("rhea", "secret8");
        signOut(AppHost.signIn("rhea", "secret8"));

        HomeActivity home = AppHost.signIn("rhea", "secret8");
        Activity settings = moreRow(home, R.id.more_settings);
        AppHost.tap(settings.findViewById(R.id.account_settings));
        Activity accountSettings = follow(settings, 1000);
        AppHost.tap(accountSettings.findViewById(R.id.settings_change_password));
        Activity change = follow(accountSettings, 1000);
        assertTrue(change instanceof ChangePasswordActivity);
        ((EditText) change.findViewById(R.id.current_password_editText)).setText("secret8");
        ((EditText) change.findViewById(R.id.new_password_editText)).setText("newSecret9");
        ((EditText) change.findViewById(R.id.confirm_password_editText)).setText("newSecret9");
        AppHost.tap(change.findViewById(R.id.change_password));
        assertTrue(idleUntil(() -> "newSecret9".equals(account.password), 10000));
        signOut(home);

        AppHost.signIn("rhea", "newSecret9");
        assertEquals(account.id, AppHost.app().appComponents.getUserService().getUser().getUserId());
    }
}
