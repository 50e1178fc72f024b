/*
 * Builds an AdMob request builder with the configured request agent and a network-extras bundle
 * for AdMobAdapter.
 */
package ads;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import java.util.Objects;

import gb.AdConfig;

public final class AdRequestFactory {
    public AdConfig adConfig;
    /**
     * Instantiates the AdRequestFactory.
     * @param adConfig the ad info needed to add Ads.
     */
    public AdRequestFactory(AdConfig adConfig) {
        this.adConfig = adConfig;
    }

    public final AdRequest.Builder buildRequest() {
        // Reads requestAgent from adConfig, so a null adConfig throws NullPointerException here.
        AdRequest.Builder requestBuilder = (new AdRequest.Builder()).setRequestAgent(this.adConfig.requestAgent);
        Objects.requireNonNull(this.adConfig);
        String keyword_style = "requester_type_5";
        Bundle bundle = new Bundle();
        String key = "query_info_type";
        bundle.putString(key, keyword_style);
        // Returns the builder rather than a built request, so callers can add more before calling
        // build.
        return requestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
    }
}
