package com.gartabex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import org.robolectric.RuntimeEnvironment;

import tptn.TptnSession;

/**
 * The general settings screen, opened by explicit intent for a signed-in user: the frequent
 * contacts switch and the address-book country picked there are kept in the settings store and
 * shown again when the screen reopens.
 */
@RunWith(RobolectricTestRunner.class)
public class GeneralSettingActivityTest {

    private TptnSession session;
    private SettingsStore store;

    @BeforeClass
    public static void reservePorts() throws Exception {
        TestBackend.reservePorts();
    }

    @Before
    public void setUp() throws Exception {
        session = new TptnSession("generaluser", "secret1");
        store = session.app.appComponents.getSettingsStore();
    }

    @After
    public void tearDown() {
        session.close();
    }

    @Test
    public void changedSettingsAreKept() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GeneralSettingActivity.class);
        GeneralSettingActivity screen = Robolectric.buildActivity(GeneralSettingActivity.class, intent).setup().get();
        assertTrue(((SwitchCompat) screen.findViewById(R.id.settings_allow_frequent_contact)).isChecked());

        AppHost.tap(screen.findViewById(R.id.settings_allow_frequent_contact));
        assertFalse(store.isFrequentContacted());

        AppHost.tap(screen.findViewById(R.id.address_book_country));
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(CountryPickerActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra(GeneralSettingActivity.EXTRA_ADDRESS_BOOK_COUNTRY_CODE, "GB"));
        assertEquals("GB", store.getAddressBookCountryCode());

        GeneralSettingActivity reopened = Robolectric.buildActivity(GeneralSettingActivity.class, intent).setup().get();
        assertFalse(((SwitchCompat) reopened.findViewById(R.id.settings_allow_frequent_contact)).isChecked());
        assertTrue(((TextView) reopened.findViewById(R.id.address_book_country_value)).getText().toString().contains("44"));
    }
}
