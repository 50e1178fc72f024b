/*
 * Shows a banner from the Bluestack SDK through an MNGAdsFactory. load splits the network key into
 * app and placement ids and initialises the SDK. It then sets up a factory with banner and click
 * listeners plus targeting preferences, and asks it for a banner of the mapped size. The banner
 * listener stores the delivered view for getBannerView and reports load or failure. The click
 * listener reports clicks, and unloadInternal releases the factory and drops the view.
 */
package com.taltator.addapptr.ad.banners;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.ad.BannerAd;
import com.taltator.addapptr.ad.networkhelpers.BluestackHelper;
import com.taltator.addapptr.module.Logger;
import com.taltator.addapptr.module.TargetingInformation;
import com.mngads.MNGAdsFactory;
import com.mngads.listener.MNGBannerListener;
import com.mngads.listener.MNGClickListener;
import com.mngads.util.MNGAdSize;
import com.mngads.util.MNGFrame;
import com.mngads.util.MNGPreference;

public class BluestackBanner extends BannerAd {
    private View bannerView;
    private MNGAdsFactory bluestackBannerAdsFactory;
    private CustomSize customSize;

    @Override
    public boolean load(final Activity activity, String key, final BannerSize size, TargetingInformation targetingInformation) {
        super.load(activity, key, size, targetingInformation);
        try {
            // The key must look like "appId:placementId"; with fewer than two parts the load
            // fails, and parts after the second are ignored.
            String[] parts = key.split(":");
            if (parts.length < 2) {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.w(BluestackBanner.class,
                        "Not enough arguments for Bluestack config! Check your network key configuration.");
                }
                notifyListenerThatAdFailedToLoad("AdId does not have two required parts");
                return false;
            }

            final String appId = parts[0];
            final String placementId = parts[1];
            BluestackHelper.initialize(activity, appId);

            // Builds the placement path from both ids, e.g. appId "123" and placementId "home"
            // give "/123/home".
            String s = String.format("/%s/%s", appId, placementId);
            bluestackBannerAdsFactory = new MNGAdsFactory(activity);
            bluestackBannerAdsFactory.setPlacementId(s);
            bluestackBannerAdsFactory.setBannerListener(createMngBannerListener());
            bluestackBannerAdsFactory.setClickListener(createMngClickListener());
            MNGPreference mngPreference = BluestackHelper.createMngPreference(activity, targetingInformation);
            // Five sizes map to SDK sizes. Any other size fails before a banner is requested,
            // though by then the factory and its listeners are already set up.
            if (size == BannerSize.Banner320x53) {
                bluestackBannerAdsFactory.loadBanner(MNGAdSize.MNG_BANNER, mngPreference);
            } else if (size == BannerSize.Banner300x250) {
                bluestackBannerAdsFactory.loadBanner(MNGAdSize.MNG_MEDIUM_RECTANGLE, mngPreference);
            } else if (size == BannerSize.Banner320x100) {
                bluestackBannerAdsFactory.loadBanner(MNGAdSize.MNG_LARGE_BANNER, mngPreference);
            } else if (size == BannerSize.Banner468x60) {
                bluestackBannerAdsFactory.loadBanner(MNGAdSize.MNG_FULL_BANNER, mngPreference);
            } else if (size == BannerSize.Banner768x90) {
                bluestackBannerAdsFactory.loadBanner(MNGAdSize.MNG_LEADERBOARD, mngPreference);
            } else {
                notifyListenerThatAdFailedToLoad("unsupported size");
                return false;
            }
            // true only means the request was issued; the outcome comes later through the banner
            // listener.
            return true;
        } catch (Exception e) {
            // Any exception raised during setup or the request ends the load with its message and
            // false.
            notifyListenerThatAdFailedToLoad(e.getMessage());
            return false;
        }
    }

    @Override
    public void unloadInternal() {
        // Releases the factory only if load created one. Clearing the view makes getBannerView
        // return null afterwards.
        if (bluestackBannerAdsFactory != null) {
            bluestackBannerAdsFactory.releaseMemory();
            bluestackBannerAdsFactory = null;
        }
        bannerView = null;
    }

    @Override
    public View getBannerView() {
        return bannerView;
    }

    @Override
    public CustomSize getCustomSize() {
        return customSize;
    }

    private MNGBannerListener createMngBannerListener() {
        return new MNGBannerListener() {
            @Override
            public void bannerDidLoad(View bannerView, int runnable) {
                // The parameter shadows the field of the same name, so the outer instance is named
                // explicitly to store the view.
                BluestackBanner.this.bannerView = bannerView;
                notifyListenerThatAdWasLoaded();
            }

            @Override
            public void bannerDidFail(Exception exception) {
                notifyListenerThatAdFailedToLoad(exception.getLocalizedMessage());
            }

            @Override
            public void bannerResize(MNGFrame mngFrame) {
            }
        };
    }

    private MNGClickListener createMngClickListener() {
        return new MNGClickListener() {
            @Override
            public void onAdClicked() {
                notifyListenerPauseForAd();
                notifyListenerThatAdWasClicked();
            }
        };
    }
}
