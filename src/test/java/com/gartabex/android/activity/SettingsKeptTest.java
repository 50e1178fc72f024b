package com.gartabex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.view.ContextThemeWrapper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.settings.SettingsStore;

import com.gartabex.android.AppHost;
import com.lorlavel.textplus.R;

import org.junit.After;
import backend.TestBackend;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import tptn.TptnSession;

/**
 * Settings changed on the application, messaging and calling, and notification screens are kept
 * and read back: the picked theme styles the next screen, the signature and invite prompt come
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
        store = session.app.appComponents.getCrashReporter();
    }

    @After
    public void tearDown() {
        session.close();
    }

    private static int themeOf(Activity activity) throws Exception {
        return (int) ContextThemeWrapper.class.getMethod("getThemeResId").invoke(activity);
    }

    @Test
    public void settingsAreKeptAndReadBack() throws Exception {
        // application: the theme row opens the picker; the picked theme styles the screens
        ApplicationSettingsActivity general = Robolectric.setupActivity(ApplicationSettingsActivity.class);
        AppHost.tap(general.findViewById(R.id.settings_enable_dark_theme_linearlayout));
        assertEquals(ThemePickerActivity.class.getName(), shadowOf(general).getNextStartedActivity().getComponent().getClassName());
        ThemePickerActivity picker = Robolectric.setupActivity(ThemePickerActivity.class);
        String eclipse = picker.getString(R.string.theme_key_eclipse);
        ((ThemePickerFragment) picker.themePickerFragment).themeSelected(eclipse);
        AppHost.tap(picker.findViewById(R.id.okay_button));
        assertEquals(eclipse, store.getThemeName());
        Activity home = Robolectric.buildActivity(GartaBexLinks.class, new Intent(Intent.ACTION_VIEW, Uri.parse("gartabex-link://open"))).setup().get();
        assertEquals(R.style.Theme_Black_Actionbar_Translucent_Overlay, themeOf(home));

        // messaging and calling: signature from its editor, invite prompt off
        MessagingCallingSettingsActivity messaging = Robolectric.setupActivity(MessagingCallingSettingsActivity.class);
        AppHost.tap(messaging.findViewById(R.id.message_signature_linear_layout));
        Intent editorIntent = shadowOf(messaging).getNextStartedActivity();
        MessageSignatureActivity editor = Robolectric.buildActivity(MessageSignatureActivity.class, editorIntent).setup().get();
        AppHost.tap(editor.findViewById(R.id.settings_message_signature_switch));
        ((EditText) editor.findViewById(R.id.message_signature_edit_text)).setText("sent by keptuser");
        editor.onBackPressed();
        shadowOf(messaging).receiveResult(editorIntent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        AppHost.tap(messaging.findViewById(R.id.settings_invite_prompt));
        assertTrue(store.isMessageSignatureEnabled());
        MessagingCallingSettingsActivity messagingAgain = Robolectric.setupActivity(MessagingCallingSettingsActivity.class);
        assertEquals("sent by keptuser", ((TextView) messagingAgain.findViewById(R.id.message_signature_value)).getText().toString());
        assertFalse(((SwitchCompat) messagingAgain.findViewById(R.id.settings_invite_prompt)).isChecked());

        // notifications: text tone and ringtone from their pickers, lock screen on, then heads-up
        // off, which disables the lock-screen row
        NotificationSettingsActivity notifications = Robolectric.setupActivity(NotificationSettingsActivity.class);
        pick(notifications, R.id.settings_text_tone, notifications.getString(R.string.ringtone_gong));
        pick(notifications, R.id.settings_tone_picker_linearLayout, notifications.getString(R.string.standard_ringtone_label));
        boolean bypass = store.isBypassLockScreen();
        AppHost.tap(notifications.findViewById(R.id.settings_bypass_lock_notification));
        AppHost.tap(notifications.findViewById(R.id.settings_allow_heads_up_notification));
        assertFalse(notifications.findViewById(R.id.settings_allow_bypass_lock_linearLayout).isEnabled());
        assertEquals("android.resource://" + notifications.getPackageName() + "/" + R.raw.gong, store.getTextTone());
        assertEquals("android.resource://" + notifications.getPackageName() + "/" + R.raw.standard_ringtone, store.getRingtone());
        assertFalse(store.isHeadsUpEnabled());
        NotificationSettingsActivity notificationsAgain = Robolectric.setupActivity(NotificationSettingsActivity.class);
        assertEquals("gong", ((TextView) notificationsAgain.findViewById(R.id.settings_text_tone_value)).getText().toString());
        assertEquals("standard_ringtone", ((TextView) notificationsAgain.findViewById(R.id.settings_tone_picker_subtitle)).getText().toString());
        assertEquals(!bypass, ((SwitchCompat) notificationsAgain.findViewById(R.id.settings_bypass_lock_notification)).isChecked());
        assertFalse(((SwitchCompat) notificationsAgain.findViewById(R.id.settings_allow_heads_up_notification)).isChecked());
        assertFalse(notificationsAgain.findViewById(R.id.settings_allow_bypass_lock_linearLayout).isEnabled());
    }

    /** Taps the settings row, then the picker's row that reads tone; the picker's answer goes back to the settings. */
    private static void pick(Activity notifications, int row, String tone) {
        AppHost.tap(notifications.findViewById(row));
        ShadowActivity.IntentForResult request = shadowOf(notifications).getNextStartedActivityForResult();
        Activity picker = AppHost.show(request.intent);
        ListView tones = picker.findViewById(R.id.tone_picker_list);
        assertTrue(AppHost.idleUntil(() -> tones.getChildCount() > 0, 30000));
        for (int i = 0; i < tones.getChildCount(); i++) {
            if (tone.equals(((TextView) tones.getChildAt(i)).getText().toString())) {
                AppHost.tap(tones.getChildAt(i));
            }
        }
        assertTrue(picker.isFinishing());
        shadowOf(notifications).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }
}
