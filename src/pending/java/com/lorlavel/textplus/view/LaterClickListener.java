package com.lorlavel.textplus.view;

import android.content.DialogInterface;

class LaterClickListener implements DialogInterface.OnClickListener {
    final BasePreferenceActivity activity;
    final Runnable onSuccess;

    LaterClickListener(BasePreferenceActivity activity, Runnable onSuccess) {
        this.activity = activity;
        this.onSuccess = onSuccess;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Allow usage
        activity.app.analyticsEvent("Unregistered usage", "User tapped 'Later'");
        // The event is logged first. A null callback only logs the event.
        if (onSuccess != null)
            onSuccess.run();
    }
}
