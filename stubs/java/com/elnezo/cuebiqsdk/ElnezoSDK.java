// Stand-in for the location-data SDK's entry point: no location is collected, so a permission
// result has nothing to start.
package com.elnezo.cuebiqsdk;

import android.app.Activity;

public final class ElnezoSDK {

    private ElnezoSDK() {
    }

    public static void onRequestPermissionsResult(Activity activity) {
    }
}
