package com.lorlavel.textplus.view;

import android.content.DialogInterface;

class LaterClickListener implements DialogInterface.OnClickListener {

	final BaseTextPlusActivity activity;
	final Runnable onSuccess;

	LaterClickListener(BaseTextPlusActivity _activity, Runnable _onSuccess) {
		this.activity = _activity;
		this.onSuccess = _onSuccess;

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Logs the tap to analytics before running the continuation. A null onSuccess only logs.
		activity.app.analyticsEvent("Unregistered usage", "User tapped 'Later'");
		if (onSuccess != null) {
			onSuccess.run();
		}
	}
}
