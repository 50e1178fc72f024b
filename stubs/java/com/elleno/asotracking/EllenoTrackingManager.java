// Stand-in for the Elleno app-store-optimisation tracking SDK: registration events are dropped.
package com.elleno.asotracking;

import android.content.Context;

public final class EllenoTrackingManager {

    private EllenoTrackingManager() {
    }

    public static void uploadRegistrationEvent(Context context, String username) {
    }
}
