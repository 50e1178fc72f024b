/*
 * Dialog button handler with the same click action as SettingsClickListener; checkAnonymousLogin
 * uses it for Register in the reminder that still offers Later.
 */
package com.lorlavel.textplus.view;

import android.content.DialogInterface;

import com.lorlavel.textplus.view.settings.SettingsActivity;

class SettingsDialogClickListener implements DialogInterface.OnClickListener {

	final BaseTextPlusActivity activity;

	SettingsDialogClickListener(BaseTextPlusActivity _activity) {
		this.activity = _activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.setActivity(SettingsActivity.getIntent(activity, true));
	}
}
