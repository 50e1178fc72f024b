// Stand-in for Google Play services SafetyNet's client (com.google.android.gms.safetynet.SafetyNetClient).
package com.google.android.gms.safetynet;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SafetyNetClient {

    private static int tokens;

    /**
     * The user passes the challenge; the token is "recaptcha:<site key>:<n>", which the backend
     * replacement's verification accepts for a non-empty site key.
     */
    public Task<SafetyNetApi.RecaptchaTokenResponse> verifyWithRecaptcha(String siteKey) {
        synchronized (SafetyNetClient.class) {
            tokens++;
        }
        return Tasks.forResult(new SafetyNetApi.RecaptchaTokenResponse("recaptcha:" + siteKey + ":" + tokens));
    }
}
