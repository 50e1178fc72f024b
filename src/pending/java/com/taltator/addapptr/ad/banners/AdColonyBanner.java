/*
 * Shows a banner from the AdColony SDK. load parses the network key, configures the SDK, maps the
 * requested size and starts a request. The request's listener later stores the filled view and
 * reports load, failure or click events to the base class's listeners. getBannerView returns null
 * until a request is filled, and again after unloadInternal.
 */
package com.taltator.addapptr.ad.banners;

import android.app.Activity;
import android.view.View;

import c.b.a.b_2;

import com.adcolony.sdk.AdColonyAdSize;
import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.adcolony.sdk.AdColonyZone;
import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.ad.BannerAd;
import com.taltator.addapptr.ad.networkhelpers.AdColonyHelper;
import com.taltator.addapptr.module.TargetingInformation;

public class AdColonyBanner extends BannerAd {

    private AdColonyAdView adColonyBannerView;

    @Override
    public boolean load(final Activity activity, String key, BannerSize size, TargetingInformation targetingInformation) {
        super.load(activity, key, size, targetingInformation);

        // Errors in key parsing or SDK configuration end the load at once, passing on the
        // exception message and returning false.
        AdColonyHelper.ParsedKey parsedKey;
        try {
            parsedKey = new AdColonyHelper.ParsedKey(key);
            AdColonyHelper.configure(activity, parsedKey.getAppId());
        } catch (Exception e) {
            notifyListenerThatAdFailedToLoad(e.getMessage());
            return false;
        }

        AdColonyAdSize adColonyAdSize;
        // Only three banner sizes are mapped; any other size is reported as unsupported before a
        // request is made.
        switch (size) {
            case Banner320x53:
                adColonyAdSize = AdColonyAdSize.b;
                break;
            case Banner300x250:
                adColonyAdSize = AdColonyAdSize.a;
                break;
            case Banner768x90:
                adColonyAdSize = AdColonyAdSize.c;
                break;
            default:
                notifyListenerThatAdFailedToLoad("unsupported size");
                return false;
        }

        // Returning true only means the request was issued; the result arrives later through the
        // listener.
        b_2.z(parsedKey.getZoneId(), createAdColonyAdViewListener(), adColonyAdSize);
        return true;
    }

    @Override
    public void unloadInternal() {
        // Does nothing on repeated unloads or when no request was filled, since the view is only
        // set in onRequestFilled.
        if (adColonyBannerView != null) {
            adColonyBannerView.g();
            adColonyBannerView = null;
        }
    }

    @Override
    public View getBannerView() {
        return adColonyBannerView;
    }

    @Override
    public CustomSize getCustomSize() {
        return super.getCustomSize();
    }

    private com.adcolony.sdk.AdColonyAdViewListener createAdColonyAdViewListener() {
        return new com.adcolony.sdk.AdColonyAdViewListener() {
            @Override
            public void onRequestFilled(com.adcolony.sdk.AdColonyAdView ad) {
                adColonyBannerView = ad;
                notifyListenerThatAdWasLoaded();
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                notifyListenerThatAdFailedToLoad("Request not filled");
            }

            @Override
            public void onClicked(AdColonyAdView ad) {
                // Listeners get the pause notice before the click notice.
                notifyListenerPauseForAd();
                notifyListenerThatAdWasClicked();
            }
        };
    }
}
