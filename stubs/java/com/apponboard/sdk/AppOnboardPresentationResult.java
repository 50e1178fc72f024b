// Stand-in for the AppOnboard SDK's presentation result.
package com.apponboard.sdk;

public class AppOnboardPresentationResult {

    private final boolean success;

    public AppOnboardPresentationResult(boolean success) {
        this.success = success;
    }

    public boolean success() {
        return success;
    }
}
