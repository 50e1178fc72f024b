// Stand-in for the AerServ SDK's placement configuration.
package com.aerserv.sdk;

import android.content.Context;

public class AerServConfig {

    final String placementId;
    AerServEventListener eventListener;

    public AerServConfig(Context context, String placementId) {
        this.placementId = placementId;
    }

    public AerServConfig setEventListener(AerServEventListener listener) {
        this.eventListener = listener;
        return this;
    }

    public AerServConfig setUserId(String userId) {
        return this;
    }

    public AerServConfig setDebug(boolean debug) {
        return this;
    }

    public AerServConfig setVerbose(boolean verbose) {
        return this;
    }

    public AerServConfig enableBackButton(boolean enable) {
        return this;
    }
}
