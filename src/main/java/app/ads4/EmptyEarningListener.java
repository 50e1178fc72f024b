/*
 * Implements the earning-service listener without changing any state or calling back into any
 * service. Each callback only calls LogHelper.logDebug with no arguments, so nothing about the
 * event is recorded.
 */
package app.ads4;

import app.ads3.NativeAds;

import com.gartabex.ads.EarningServiceListener;
import com.gartabex.util.LogHelper;

import java.lang.reflect.Method;

/**
 * Every callback only writes a debug log, so this serves as a do-nothing listener: subclasses
 * override the earning events they act on.
 */
public class EmptyEarningListener implements EarningServiceListener {
    @Override
    public void onRewardedVideoShown() {
        LogHelper.logDebug();
    }

    @Override
    public void onRewardedVideoLoaded(NativeAds nativeAd) {
        Method enclosingMethod = this.getClass().getEnclosingMethod();
        if (enclosingMethod != null) {
            enclosingMethod.getName();
        }
        LogHelper.logDebug();
    }

    @Override
    public void onRewardedVideoLoadFailed(NativeAds nativeAd, EarningErrorCode errorCode) {
        LogHelper.logDebug();
    }

    @Override
    public void onRewardedInterstitialLoaded() {
        LogHelper.logDebug();
    }

    @Override
    public void onOfferWallShown() {
        LogHelper.logDebug();
    }

    /**
     * The amount is not credited anywhere here. A subclass that grants rewards must override this
     * callback.
     */
    @Override
    public void onRewardEarned(int amount) {
        LogHelper.logDebug();
    }

    @Override
    public void onOfferWallFailed(EarningErrorCode err) {
        LogHelper.logDebug();
    }

    @Override
    public void onRewardedVideoDismissed() {
        LogHelper.logDebug();
    }

    @Override
    public void onRewardedVideoShowFailed(EarningErrorCode err) {
        LogHelper.logDebug();
    }

    @Override
    public void onOfferWallConnected() {
        LogHelper.logDebug();
    }

    @Override
    public void onRewardedInterstitialLoadFailed() {
        LogHelper.logDebug();
    }

    @Override
    public void onOfferWallDismissed() {
        LogHelper.logDebug();
    }
}
