/*
 * Receives the Mobile Ads initialization result for a RewardedInterstitialManager. It walks each
 * adapter entry in the status map and formats the adapter name and initialization state for debug
 * logging. After the loop it marks the manager as ready.
 */
package app.ads;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import com.gartabex.util.LogHelper;

import java.util.Iterator;
import java.util.Objects;

public final class AdInitListener implements OnInitializationCompleteListener {
    public final RewardedInterstitialManager owner;

    public AdInitListener(RewardedInterstitialManager owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onInitializationComplete(InitializationStatus initializationStatus)
    {
        RewardedInterstitialManager rewardedinterstitialmanager = owner;
        // Throws NullPointerException before any adapter is read if the listener was built without
        // a manager.
        Objects.requireNonNull(rewardedinterstitialmanager);
        java.util.Map statusMap = initializationStatus.getAdapterStatusMap();
        for (Iterator iterator = statusMap.entrySet().iterator(); iterator.hasNext();) {
            java.util.Map.Entry entry = (java.util.Map.Entry)iterator.next();
            Object s = entry.getKey();
            AdapterStatus adapterstatus = (AdapterStatus)entry.getValue();
            String.format("MobileAds.adapterStatus (%s): %s", new Object[] {
                s, adapterstatus.getInitializationState().toString()
            });
            LogHelper.logDebug();
        }

        // Set to true whatever state each adapter reported, so the flag means initialization
        // finished, not that every adapter is usable.
        rewardedinterstitialmanager.ready = Boolean.valueOf(true);
    }
}
