/*
 * Builds the general settings screen, with entries for the address book country, frequent
 * contacts, the theme (logged-in users only) and changing the password. All clicks go to one
 * onClick. The country is chosen in CountryPickerActivity, started for a result under
 * REQUEST_CODE_COUNTRY_PICKER; onActivityResult then shows the new country and stores its code in
 * the settings store. Tapping the frequent-contacts row toggles its switch, which runs
 * onCheckedChanged to save the preference and log an analytics event. The theme label shown comes
 * from a map pairing the theme key array with the label array.
 */
package com.gartabex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;

import com.lorlavel.textplus.R;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.data.User;

import app.calllog.AppPreferences;
import app.core.android.activity.GeneralSettingBackClickListener;
import app.session.SessionHolder;
import app.settings.SettingsStore;
import com.gartabex.util.PhoneNumberHelper;

import java.util.HashMap;

public class GeneralSettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Request code that ties the country picker's result back to onActivityResult.
     */
    public static int REQUEST_CODE_COUNTRY_PICKER = 1002;

    /**
     * Extra key under which the country picker returns the chosen country code.
     */
    public static String EXTRA_ADDRESS_BOOK_COUNTRY_CODE = "ADDRESS_BOOK_COUNTRY_CODE";

    public TextView addressBookCountryValue;
    public TextView themeSelectedValue;
    public SwitchCompat frequentContactSwitch;
    public SettingsStore storage;
    /**
     * Maps each theme key to its display label; it is filled in onCreate before the current theme
     * is shown.
     */
    public HashMap<String, String> themeLabels = new HashMap<String, String>();

    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled picks leave both the displayed country and the stored
        // code unchanged.
        if(requestCode == REQUEST_CODE_COUNTRY_PICKER && resultCode == RESULT_OK) {
            String countryCode;
            int countryId;
            String country;
            countryCode = data.getStringExtra(EXTRA_ADDRESS_BOOK_COUNTRY_CODE);
            // PhoneNumberHelper turns the picked code into a numeric id and a country name, and
            // both go into the formatted label.
            countryId = PhoneNumberHelper.getCountryCode(countryCode);
            country = PhoneNumberHelper.findValueByKey(this.getResources().getStringArray(R.array.country_codes), this.getResources().getStringArray(R.array.country_names), countryCode);
            this.addressBookCountryValue.setText(getString(R.string.address_book_country_value, country, String.valueOf(countryId)));
            // Storing the code keeps the choice after this screen closes.
            gartaBexAPI.getSettingsStore()
                    .putString("pref_key_address_book_country_code", countryCode);
        }
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        HashMap map = new HashMap();
        buttonView.setChecked(isChecked);
        // Only the frequent-contacts switch saves its state here, while the analytics event below
        // is logged for any switch that reaches this listener.
        if (buttonView.getId() == R.id.settings_allow_frequent_contact) {
            gartaBexAPI.getSettingsStore()
                    .putBoolean("com.gartabex.android.FREQUENT_CONTACTED", isChecked);
        }
        ((NPAnalyticsWrapperImpl)
                ((SessionHolder)
                        gartaBexAPI
                                .getSessionHolder())
                        .callback)
                .trackEvent("appSettingsToggle", map);
    }

    @Override
    public void onClick(final View v) {
        final HashMap eventMap = new HashMap();
        eventMap.put("screenname", "Settings");
        switch (v.getId()) {
            case R.id.settings_enable_dark_theme_linearlayout:
                Intent recentMessageIntent = new Intent(this, ThemePickerActivity.class);
                startActivity(recentMessageIntent);
                break;
            case R.id.address_book_country:
                final Intent intent = new Intent(this, CountryPickerActivity.class);
                this.startActivityForResult(intent, REQUEST_CODE_COUNTRY_PICKER);
                break;
            case R.id.settings_allow_frequent_contacts_linearLayout:
                // Toggling the switch from its row fires onCheckedChanged, so the preference is
                // saved there and not here.
                boolean checked = frequentContactSwitch.isChecked();
                frequentContactSwitch.setChecked(!checked);
                break;
            case R.id.settings_change_password:
                ((NPAnalyticsWrapperImpl)
                        ((SessionHolder)
                                gartaBexAPI
                                        .getSessionHolder())
                                .callback)
                        .trackEvent("settingChangePWTap", eventMap);
                startActivity(new Intent(this, ChangePasswordActivity.class));
                break;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        setAppTheme();
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fragment_general_settings);
        this.storage = gartaBexAPI.getSettingsStore();
        User user = gartaBexAPI.getUserService().getLoggedInUser();

        String[] keys = getResources().getStringArray(R.array.theme_keys);
        String[] labels = getResources().getStringArray(R.array.theme_labels);
        // The key and label arrays must line up index by index. Extra labels are ignored, and a
        // labels array shorter than the keys throws an out-of-bounds exception.
        for (int i = 0; i < keys.length; i++) {
            themeLabels.put(keys[i], labels[i]);
        }

        this.addressBookCountryValue = this.findViewById(R.id.address_book_country_value);
        this.findViewById(R.id.address_book_country).setOnClickListener(this);
        String countryCode = gartaBexAPI.getSettingsStore().getAddressBookCountryCode();
        String country = PhoneNumberHelper.findValueByKey(this.getResources().getStringArray(R.array.country_codes), this.getResources().getStringArray(R.array.country_names), countryCode);
        int countryId = PhoneNumberHelper.getCountryCode(countryCode);
        addressBookCountryValue.setText(getString(R.string.address_book_country_value, country, String.valueOf(countryId)));

        this.frequentContactSwitch = findViewById(R.id.settings_allow_frequent_contact);
        // Defaults to on when the preference was never written. The state is set before the
        // listener is attached, so it does not trigger a save or an analytics event.
        this.frequentContactSwitch.setChecked(((AppPreferences) this.storage).prefs.getBoolean("com.gartabex.android.FREQUENT_CONTACTED", true));
        this.frequentContactSwitch.setOnCheckedChangeListener(this);
        this.findViewById(R.id.settings_allow_frequent_contacts_linearLayout).setOnClickListener(this);

        // The theme entry is offered only when a user is logged in; otherwise its row is removed
        // from the layout.
        if (user != null) {
            View themeLayout = findViewById(R.id.settings_enable_dark_theme_linearlayout);
            themeLayout.setVisibility(View.VISIBLE);
            themeLayout.setOnClickListener(this);

            this.themeSelectedValue = findViewById(R.id.theme_selected_value);
            String currentTheme = this.storage.getThemeName();
            // A theme name missing from the key array gives a null label here.
            String selectedTheme = themeLabels.get(currentTheme);
            this.themeSelectedValue.setText(getString(R.string.selected_theme_value, selectedTheme));
        } else {
            this.findViewById(R.id.settings_enable_dark_theme_linearlayout).setVisibility(View.GONE);
        }

        this.findViewById(R.id.settings_change_password).setOnClickListener(this);

        super.setHomeButtonVisibility(true, true);

        final ActionBar supportActionBar = getSupportActionBar();
        final ActionBar.LayoutParams actionBarLayout = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        final View viewById = this.getLayoutInflater().inflate(R.layout.actionbar_custom, null);
        if (viewById != null) {
            final TextView textView = (TextView) viewById.findViewById(R.id.actionbar_title);
            textView.setText(getString(R.string.general_settings));
        }
        supportActionBar.setCustomView(viewById, actionBarLayout);
        supportActionBar.setDisplayShowCustomEnabled(true);
        supportActionBar.setElevation(0.0f);
        viewById.findViewById(R.id.action_bar_extended_back).setOnClickListener(new GeneralSettingBackClickListener(this));
    }
}
