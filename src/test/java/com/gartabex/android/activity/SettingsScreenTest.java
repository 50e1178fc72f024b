package com.gartabex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;

import backend.AccountEndpoints;
import com.gartabex.android.AppHost;
import com.gartabex.android.GartaBexApplication;
import com.lorlavel.textplus.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * Home -> More -> Settings: every row names itself, the bottom line shows the app's version
 * formatted into its text, the application settings name the theme in use, and a row opens its
 * screen with its labels.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        AppHost.startBackend();
        AppHost.backend.module(AccountEndpoints.class).addAccount("settingsreader", "secret1");
    }

    @Test
    public void settingsNameTheirRowsAndShowTheVersion() throws Exception {
        GartaBexApplication app = AppHost.app();
        Activity home = AppHost.signIn("settingsreader", "secret1");

        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.sliding_tab_layout)).getChildAt(0);
        AppHost.tap(tabs.getChildAt(HomeActivity.TAB_MORE));
        assertTrue(AppHost.idleUntil(() -> home.findViewById(R.id.more_settings) != null, 5000));
        AppHost.tap(home.findViewById(R.id.more_settings));
        Activity settings = AppHost.show(shadowOf(app).getNextStartedActivity());

        List<String> rows = Arrays.asList("Settings", "Account settings", "Application settings",
                "Notification settings", "Messaging & calling settings", "Version 1");
        // the screen shows its rows once a frame lays it out
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(settings).containsAll(rows), 5000));

        // a user who never picked a theme is told the one in use
        AppHost.tap(settings.findViewById(R.id.application_settings));
        Activity application = AppHost.show(shadowOf(app).getNextStartedActivity());
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(application).contains("True Blue"), 5000));

        AppHost.tap(settings.findViewById(R.id.notification_settings));
        Activity notifications = AppHost.show(shadowOf(app).getNextStartedActivity());
        assertEquals(NotificationSettingsActivity.class, notifications.getClass());
        List<String> labels = Arrays.asList("Notification settings", "Text tone", "Ringtone");
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(notifications).containsAll(labels), 5000));
    }
}
