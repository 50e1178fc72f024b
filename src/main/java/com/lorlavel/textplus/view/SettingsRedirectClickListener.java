/*
 * Handles Register on the expired-usage dialog the same way: the screen is replaced by the
 * settings intent unless its class is exactly SettingsActivity, in which case the dialog only
 * closes.
 */
package com.lorlavel.textplus.view;

import android.content.DialogInterface;

import com.lorlavel.textplus.view.settings.SettingsActivity;

class SettingsRedirectClickListener implements DialogInterface.OnClickListener {
    final BasePreferenceActivity activity;

    SettingsRedirectClickListener(BasePreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (activity.getClass() != SettingsActivity.class) {
            activity.setActivity(SettingsActivity.getIntent(activity, true));
        }
    }
}
