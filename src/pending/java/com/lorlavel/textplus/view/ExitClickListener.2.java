package com.lorlavel.textplus.view;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {

	final BaseTextPlusActivity activity;

	ExitClickListener(BaseTextPlusActivity _activity) {
		this.activity = _activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Logs the expired-usage exit, then closes all activities through popAllActivities.
		activity.app.analyticsEvent("Unregistered usage", "Usage expired, user exited");
		activity.popAllActivities();
	}
}
