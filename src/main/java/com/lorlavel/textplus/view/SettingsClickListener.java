/*
 * Dialog button handler that moves the given activity to SettingsActivity's intent;
 * checkAnonymousLogin uses it for Register in the expired-usage dialog.
 */
package com.lorlavel.textplus.view;

import android.content.DialogInterface;

import com.lorlavel.textplus.view.settings.SettingsActivity;

class SettingsClickListener implements DialogInterface.OnClickListener {

	final BaseTextPlusActivity activity;

	SettingsClickListener(BaseTextPlusActivity _activity) {
		this.activity = _activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.setActivity(SettingsActivity.getIntent(activity, true));
	}
}
