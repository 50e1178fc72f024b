/*
 * Handles Register on the usage-remaining dialog: unless the screen's class is exactly
 * SettingsActivity, the screen is replaced by the settings intent, so a subclass of
 * SettingsActivity is still redirected.
 */
package com.lorlavel.textplus.view;

import android.content.DialogInterface;

import com.lorlavel.textplus.view.settings.SettingsActivity;

class SettingsIntentClickListener implements DialogInterface.OnClickListener {
    final BasePreferenceActivity activity;

    SettingsIntentClickListener(BasePreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (activity.getClass() != SettingsActivity.class) {
            activity.setActivity(SettingsActivity.getIntent(activity, true));
        }
    }
}
