package com.gartabex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.settings.SettingsStore;

import com.gartabex.android.AppHost;
import com.lorlavel.textplus.R;

import org.junit.After;
import backend.TestBackend;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tptn.TptnSession;

import java.util.Arrays;

/**
 * Settings changed on the application, messaging and calling, and notification screens (reached
 * from home through More and Settings) are kept and read back: the picked theme restarts the app in
 * its styles, the signature and invite prompt come
 * back on the messaging screen, the text tone and ringtone picked in their pickers, the lock-screen and
 * heads-up choices on the notification screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsKeptTest {

    private TptnSession session;
    private SettingsStore store;

    @BeforeClass
    public static void reservePorts() throws Exception {
        TestBackend.reservePorts();
    }

    @Before
    public void setUp() throws Exception {
        session = new TptnSession("keptuser", "secret1");
        store = session.app.appComponents.getSettingsStore();
    }

    @After
    public void tearDown() {
        session.close();
    }

    private static int themeOf(Activity activity) throws Exception {
        return (int) ContextThemeWrapper.class.getMethod("getThemeResId").invoke(activity);
    }

    /** Taps the row, and returns the screen it opens. */
    private static Activity open(Activity screen, int row) {
        AppHost.tap(screen.findViewById(row));
        return AppHost.follow(screen, 2000);
    }

    @Test
    public void settingsAreKeptAndReadBack() throws Exception {
        // Home -> More -> Settings
        HomeActivity home = session.home;
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.sliding_tab_layout)).getChildAt(0);
        AppHost.tap(tabs.getChildAt(HomeActivity.TAB_MORE));
        assertTrue(AppHost.idleUntil(() -> home.findViewById(R.id.more_settings) != null, 5000));
        Activity settings = open(home, R.id.more_settings);

        // messaging and calling: signature from its editor, invite prompt off
        Activity messaging = open(settings, R.id.message_calling_settings);
        Activity editor = open(messaging, R.id.message_signature_linear_layout);
        AppHost.tap(editor.findViewById(R.id.settings_message_signature_switch));
        ((EditText) editor.findViewById(R.id.message_signature_edit_text)).setText("sent by keptuser");
        assertSame(messaging, AppHost.back(editor));
        AppHost.tap(messaging.findViewById(R.id.settings_invite_prompt));
        assertTrue(store.isMessageSignatureEnabled());
        assertSame(settings, AppHost.back(messaging));
        Activity messagingAgain = open(settings, R.id.message_calling_settings);
        assertEquals("sent by keptuser", ((TextView) messagingAgain.findViewById(R.id.message_signature_value)).getText().toString());
        assertFalse(((SwitchCompat) messagingAgain.findViewById(R.id.settings_invite_prompt)).isChecked());
        assertSame(settings, AppHost.back(messagingAgain));

        // notifications: text tone and ringtone from their pickers, lock screen on, then heads-up
        // off, which disables the lock-screen row
        Activity notifications = open(settings, R.id.notification_settings);
        pick(notifications, R.id.settings_text_tone, notifications.getString(R.string.ringtone_gong));
        pick(notifications, R.id.settings_tone_picker_linearLayout, notifications.getString(R.string.standard_ringtone_label));
        boolean bypass = store.isBypassLockScreen();
        AppHost.tap(notifications.findViewById(R.id.settings_bypass_lock_notification));
        AppHost.tap(notifications.findViewById(R.id.settings_allow_heads_up_notification));
        assertFalse(notifications.findViewById(R.id.settings_allow_bypass_lock_linearLayout).isEnabled());
        assertEquals("android.resource://" + notifications.getPackageName() + "/" + R.raw.gong, store.getTextTone());
        assertEquals("android.resource://" + notifications.getPackageName() + "/" + R.raw.standard_ringtone, store.getRingtone());
        assertFalse(store.isHeadsUpEnabled());
        assertSame(settings, AppHost.back(notifications));
        Activity notificationsAgain = open(settings, R.id.notification_settings);
        assertEquals("gong", ((TextView) notificationsAgain.findViewById(R.id.settings_text_tone_value)).getText().toString());
        assertEquals("standard_ringtone", ((TextView) notificationsAgain.findViewById(R.id.settings_tone_picker_subtitle)).getText().toString());
        assertEquals(!bypass, ((SwitchCompat) notificationsAgain.findViewById(R.id.settings_bypass_lock_notification)).isChecked());
        assertFalse(((SwitchCompat) notificationsAgain.findViewById(R.id.settings_allow_heads_up_notification)).isChecked());
        assertFalse(notificationsAgain.findViewById(R.id.settings_allow_bypass_lock_linearLayout).isEnabled());
        assertSame(settings, AppHost.back(notificationsAgain));

        // application: the theme row opens the picker; the picked theme restarts the app in its styles
        Activity general = open(settings, R.id.application_settings);
        Activity picker = open(general, R.id.settings_enable_dark_theme_linearlayout);
        String eclipse = picker.getString(R.string.theme_key_eclipse);
        int at = Arrays.asList(picker.getResources().getStringArray(R.array.theme_keys)).indexOf(eclipse);
        RecyclerView themes = picker.findViewById(R.id.themes_recyclerview);
        themes.scrollToPosition(at);
        assertTrue(AppHost.idleUntil(() -> themes.findViewHolderForAdapterPosition(at) != null, 5000));
        AppHost.tap(themes.findViewHolderForAdapterPosition(at).itemView.findViewById(R.id.theme_view_linear_layout));
        AppHost.tap(picker.findViewById(R.id.okay_button));
        assertEquals(eclipse, store.getThemeName());
        Activity restarted = AppHost.follow(picker, 5000);
        assertEquals(HomeActivity.class, restarted.getClass());
        assertEquals(R.style.Theme_Black, themeOf(restarted));
    }

    /** Taps the settings row, then the picker's row that reads tone; the picker's answer goes back to the settings. */
    private static void pick(Activity notifications, int row, String tone) {
        Activity picker = open(notifications, row);
        ListView tones = picker.findViewById(R.id.tone_picker_list);
        assertTrue(AppHost.idleUntil(() -> tones.getChildCount() > 0, 30000));
        for (int i = 0; i < tones.getChildCount(); i++) {
            if (tone.equals(((TextView) tones.getChildAt(i)).getText().toString())) {
                AppHost.tap(tones.getChildAt(i));
            }
        }
        assertSame(notifications, AppHost.follow(picker, 1000));
    }
}
