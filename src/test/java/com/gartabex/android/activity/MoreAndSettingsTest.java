package com.gartabex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.widget.SwitchCompat;

import com.lorlavel.textplus.R;

import org.junit.After;
import backend.TestBackend;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import tptn.TptnSession;

/**
 * The more tab leads to the settings, and a notification setting changed there is kept and read
 * back when the screen opens again.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreAndSettingsTest {

    private TptnSession session;

    @BeforeClass
    public static void reservePorts() throws Exception {
        TestBackend.reservePorts();
    }

    @Before
    public void setUp() throws Exception {
        session = new TptnSession("settingsuser", "secret1");
    }

    @After
    public void tearDown() {
        session.close();
    }

    @Test
    public void moreTabOpensSettingsAndSettingIsKept() {
        MoreActivity more = Robolectric.setupActivity(MoreActivity.class);
        more.findViewById(R.id.more_settings).performClick();
        Intent next = shadowOf(more).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());

        session.app.appComponents.storage.setHeadsUpEnabled(true);
        ActivityController<NotificationSettingsActivity> first = Robolectric.buildActivity(NotificationSettingsActivity.class).setup();
        SwitchCompat headsUp = first.get().findViewById(R.id.settings_allow_heads_up_notification);
        assertTrue(headsUp.isChecked());
        headsUp.performClick();
        assertFalse(session.app.appComponents.storage.isHeadsUpEnabled());
        // with heads-up off the lock-screen row is disabled with its switch
        assertFalse(first.get().findViewById(R.id.settings_allow_bypass_lock_linearLayout).isEnabled());
        first.pause().stop().destroy();

        NotificationSettingsActivity again = Robolectric.setupActivity(NotificationSettingsActivity.class);
        assertFalse(((SwitchCompat) again.findViewById(R.id.settings_allow_heads_up_notification)).isChecked());
    }
}
