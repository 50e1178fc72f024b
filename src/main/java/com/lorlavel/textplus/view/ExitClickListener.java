/*
 * Handles Exit on the expired-usage dialog: it logs an analytics event and calls popAllActivities
 * on whichever base screen it was built with. Each constructor sets one of the two fields and
 * leaves the other null, and the preference screen is checked first.
 */
package com.lorlavel.textplus.view;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {
    final BasePreferenceActivity activity;
    final BaseTextPlusActivity textPlusActivity;

    ExitClickListener(BasePreferenceActivity activity) {
        this.activity = activity;
        this.textPlusActivity = null;
    }

	ExitClickListener(BaseTextPlusActivity _activity) {
		this.activity = null;
		this.textPlusActivity = _activity;
	}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (activity != null) {
            activity.app.analyticsEvent("Unregistered usage", "Usage expired, user exited");
            activity.popAllActivities();
            return;
        }
		textPlusActivity.app.analyticsEvent("Unregistered usage", "Usage expired, user exited");
		textPlusActivity.popAllActivities();
    }
}
