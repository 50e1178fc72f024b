// Stand-in for Google Play services SafetyNet (com.google.android.gms.safetynet.SafetyNet), used
// for its reCAPTCHA check.
package com.google.android.gms.safetynet;

import android.app.Activity;

public final class SafetyNet {

    private SafetyNet() {
    }

    public static SafetyNetClient getClient(Activity activity) {
        return new SafetyNetClient();
    }
}
