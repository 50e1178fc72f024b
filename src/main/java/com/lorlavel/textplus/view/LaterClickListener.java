/*
 * Handles Later on the usage-remaining dialog: it logs that the user tapped Later through the app
 * of whichever screen built it, then runs the caller's onSuccess if one was given. One constructor
 * sets the preference screen, the other the text screen, leaving the other field null.
 */
package com.lorlavel.textplus.view;

import android.content.DialogInterface;

class LaterClickListener implements DialogInterface.OnClickListener {
    final BasePreferenceActivity activity;
    final BaseTextPlusActivity textPlusActivity;
    final Runnable onSuccess;

    LaterClickListener(BasePreferenceActivity activity, Runnable onSuccess) {
        this.activity = activity;
        this.textPlusActivity = null;
        this.onSuccess = onSuccess;
    }

	LaterClickListener(BaseTextPlusActivity _activity, Runnable _onSuccess) {
		this.activity = null;
		this.textPlusActivity = _activity;
		this.onSuccess = _onSuccess;

	}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Allow usage
        if (activity != null) {
            activity.app.analyticsEvent("Unregistered usage", "User tapped 'Later'");
        } else {
		textPlusActivity.app.analyticsEvent("Unregistered usage", "User tapped 'Later'");
        }
        if (onSuccess != null)
            onSuccess.run();
    }
}
