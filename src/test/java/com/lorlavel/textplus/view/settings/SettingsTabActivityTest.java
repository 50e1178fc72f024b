package com.lorlavel.textplus.view.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.Preference;

import com.lorlavel.textplus.App;
import com.lorlavel.textplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The old app's settings, launched by explicit intent: the tab screen opens, and the text-message
 * settings show the saved limits.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabActivityTest {

    @Test
    public void tabScreenOpensOnTheTextPlusTab() {
        SettingsTabActivity activity = Robolectric.buildActivity(SettingsTabActivity.class,
                SettingsTabActivity.getIntent(org.robolectric.RuntimeEnvironment.getApplication(), true)).setup().get();

        assertEquals(1, activity.getTabHost().getCurrentTab());
    }

    @Test
    public void smsSettingsShowTheSavedLimit() {
        SettingsSMSActivity activity = Robolectric.buildActivity(SettingsSMSActivity.class).setup().get();
        App.from(activity).getUserPrefs().edit().setSMSLimit(150).commit();
        activity = Robolectric.buildActivity(SettingsSMSActivity.class).setup().get();

        Preference limit = activity.findPreference(activity.getString(R.string.sms_pref_screen_sms_limit));
        assertTrue(limit.getSummary().toString().startsWith("150"));
    }
}
