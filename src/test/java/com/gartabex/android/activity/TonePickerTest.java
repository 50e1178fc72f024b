package com.gartabex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentResolver;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.settings.SettingsStore;
import backend.AccountEndpoints;
import com.gartabex.android.AppHost;
import com.gartabex.android.GartaBexApplication;
import com.lorlavel.textplus.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/** Home -> More -> Settings -> notification settings: a text tone and a ringtone picked from their lists are stored. */
@RunWith(RobolectricTestRunner.class)
public class TonePickerTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        AppHost.startBackend();
        AppHost.backend.module(AccountEndpoints.class).addAccount("toneuser", "secret44");
    }

    @Test
    public void tonesPickedFromTheListsAreStored() throws Exception {
        HomeActivity home = AppHost.signIn("toneuser", "secret44");
        GartaBexApplication app = AppHost.app();

        AppHost.tap(((ViewGroup) ((ViewGroup) home.findViewById(R.id.sliding_tab_layout)).getChildAt(0)).getChildAt(HomeActivity.TAB_MORE));
        assertTrue(AppHost.idleUntil(() -> home.findViewById(R.id.more_settings) != null, 5000));
        AppHost.tap(home.findViewById(R.id.more_settings));
        Activity settings = AppHost.follow(home, 3000);
        AppHost.tap(settings.findViewById(R.id.notification_settings));
        Activity notifications = AppHost.follow(settings, 3000);

        // the phone sounds the tapped tone
        assertTrue(pick(notifications, R.id.settings_text_tone, app.getString(R.string.ringtone_gong)));
        SettingsStore store = app.appComponents.getSettingsStore();
        assertEquals(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + app.getPackageName() + "/" + R.raw.gong, store.getTextTone());
        assertEquals("gong", ((TextView) notifications.findViewById(R.id.settings_text_tone_value)).getText().toString());

        pick(notifications, R.id.settings_tone_picker_linearLayout, app.getString(R.string.ringtone_none));
        assertEquals(app.getString(R.string.ringtone_none), store.getRingtone());
        assertEquals(app.getString(R.string.ringtone_none), ((TextView) notifications.findViewById(R.id.settings_tone_picker_subtitle)).getText().toString());
    }

    /** Taps the settings row, then the picker's row that reads tone (true when a tone then sounds); the picker's answer goes back to the settings. */
    private static boolean pick(Activity notifications, int row, String tone) throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        AppHost.tap(notifications.findViewById(row));
        Activity picker = AppHost.follow(notifications, 3000);
        ListView tones = picker.findViewById(R.id.tone_picker_list);
        assertTrue(AppHost.idleUntil(() -> tones.getChildCount() > 0, 10000));
        assertTrue(AppHost.texts(picker).contains(tone));
        for (int i = 0; i < tones.getChildCount(); i++) {
            if (tone.equals(((TextView) tones.getChildAt(i)).getText().toString())) {
                AppHost.tap(tones.getChildAt(i));
            }
        }
        // a player of the tone moved on from its start (the short tone may have ended as the screen settled)
        boolean sounding = players.stream().anyMatch(player -> player.getCurrentPositionRaw() > 0);
        assertEquals(notifications, AppHost.follow(picker, 3000));
        return sounding;
    }
}
