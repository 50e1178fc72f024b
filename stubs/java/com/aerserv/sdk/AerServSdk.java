// Stand-in for the AerServ SDK's entry point: serves no ads. Only a test's own call
// (setRewardForTesting) makes the next interstitial play and pay that amount.
package com.aerserv.sdk;

import android.app.Activity;

import java.math.BigDecimal;

public class AerServSdk {

    static BigDecimal testReward;

    public static void init(Activity activity, String appId) {
    }

    /** The virtual currency the next interstitial pays; null: no ad is served. */
    public static synchronized void setRewardForTesting(BigDecimal amount) {
        testReward = amount;
    }
}
