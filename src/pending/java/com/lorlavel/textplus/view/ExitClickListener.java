package com.lorlavel.textplus.view;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {
    final BasePreferenceActivity activity;

    ExitClickListener(BasePreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.app.analyticsEvent("Unregistered usage", "Usage expired, user exited");
        // popAllActivities finishes only this activity, with result code 0.
        activity.popAllActivities();
    }
}
