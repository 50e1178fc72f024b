// Stand-in for the Leanplum SDK's activity lifecycle helper: there are no in-app messages to show.
package com.leanplum;

import android.app.Application;

public class LeanplumActivityHelper {

    public static void enableLifecycleCallbacks(Application app) {
    }
}
