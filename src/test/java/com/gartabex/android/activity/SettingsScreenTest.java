package com.gartabex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;

import com.gartabex.android.AppHost;
import com.lorlavel.textplus.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import tptn.TptnSession;

/**
 * From the home screen's More tab to Settings: every row names itself and the bottom line shows
 * the app's version, formatted into its text.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    private TptnSession session;

    @Before
    public void setUp() throws Exception {
        session = new TptnSession("settingsreader", "secret1");
    }

    @After
    public void tearDown() {
        session.close();
    }

    @Test
    public void settingsNameTheirRowsAndShowTheVersion() throws Exception {
        Activity home = Robolectric.setupActivity(HomeActivity.class);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.sliding_tab_layout)).getChildAt(0);
        tabs.getChildAt(HomeActivity.TAB_MORE).performClick();
        home.findViewById(R.id.more_settings).performClick();
        Activity settings = AppHost.show(shadowOf(home).getNextStartedActivity());

        List<String> texts = AppHost.texts(settings);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Settings", "Account settings", "Application settings",
                "Notification settings", "Messaging & calling settings", "Version 1")));

        settings.findViewById(R.id.notification_settings).performClick();
        Activity notifications = AppHost.show(shadowOf(settings).getNextStartedActivity());
        assertEquals(NotificationSettingsActivity.class, notifications.getClass());
        assertTrue(AppHost.texts(notifications).containsAll(Arrays.asList("Notification settings", "Text tone", "Ringtone")));
    }
}
