package com.lorlavel.textplus.view.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lorlavel.textplus.R;
import com.lorlavel.textplus.view.BasePreferenceActivity;

/**
 * The old app's account settings screen, the textPlus tab of the settings.
 */
public class SettingsActivity extends BasePreferenceActivity {

    private static final String INTENT_FROM_ALERT = "fromAlert";

    public static Intent getIntent(Context context, boolean fromAlert) {
        return new Intent(context, SettingsActivity.class).putExtra(INTENT_FROM_ALERT, fromAlert);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.account_settings);
    }
}
