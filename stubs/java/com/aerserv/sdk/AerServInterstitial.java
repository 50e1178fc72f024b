// Stand-in for the AerServ SDK's interstitial: with no reward set by a test it reports AD_FAILED;
// with one it plays (VIDEO_START), pays it (VC_REWARDED) and closes (AD_DISMISSED).
package com.aerserv.sdk;

import java.util.Collections;

public class AerServInterstitial {

    private final AerServConfig config;

    public AerServInterstitial(AerServConfig config) {
        this.config = config;
    }

    public void show() {
        AerServEventListener listener = config.eventListener;
        if (listener == null) {
            return;
        }
        java.math.BigDecimal reward;
        synchronized (AerServSdk.class) {
            reward = AerServSdk.testReward;
        }
        if (reward == null) {
            listener.onAerServEvent(AerServEvent.AD_FAILED, Collections.emptyList());
            return;
        }
        listener.onAerServEvent(AerServEvent.VIDEO_START, Collections.emptyList());
        listener.onAerServEvent(AerServEvent.VC_REWARDED,
                Collections.singletonList(new AerServVirtualCurrency("credits", reward)));
        listener.onAerServEvent(AerServEvent.AD_DISMISSED, Collections.emptyList());
    }
}
