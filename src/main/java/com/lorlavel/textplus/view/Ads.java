package com.lorlavel.textplus.view;

import android.app.Activity;
import android.view.View;

/**
 * Banner ads of the old app's screens. No ad network is linked in this build: the ad container
 * stays empty and hidden.
 */
public final class Ads {

    private Ads() {
    }

    public static void insertAd(Activity activity, View adContainer) {
        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
        }
    }

    public static void refreshAd(Activity activity, View adContainer) {
        insertAd(activity, adContainer);
    }
}
