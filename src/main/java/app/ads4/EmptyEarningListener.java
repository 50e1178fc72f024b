package app.ads4;

import app.ads3.NativeAds;

import com.gartabex.ads.EarningServiceListener;
import com.gartabex.util.LogHelper;

import java.lang.reflect.Method;

/**
 * Every callback only writes a debug log, so this serves as a do-nothing listener: subclasses
 * override the earning events they act on. onClicked, onStarted and onCompleted are final and
 * cannot be overridden by subclasses.
 */
public class EmptyEarningListener implements EarningServiceListener {
    @Override
    public void onRewardedVideoLoaded(NativeAds source) {
        LogHelper.logDebug();
    }

    @Override
    public void onRewardedVideoLoadFailed(NativeAds source, EarningErrorCode errorCode) {
        LogHelper.logDebug();
    }

    @Override
    public void onRewardedVideoShown() {
        LogHelper.logDebug();
    }

    @Override
    public void onRewardedVideoShowFailed(EarningErrorCode errorCode) {
        LogHelper.logDebug();
    }

    @Override
    public void onRewardedVideoDismissed() {
        LogHelper.logDebug();
    }

    @Override
    public void onRewardEarned(int amount) {
        LogHelper.logDebug();
    }

    @Override
    public void onRewardedInterstitialLoaded() {
        LogHelper.logDebug();
    }

    @Override
    public void onRewardedInterstitialLoadFailed() {
        LogHelper.logDebug();
    }

    @Override
    public void onOfferWallConnected() {
        LogHelper.logDebug();
    }

    @Override
    public void onOfferWallShown() {
        LogHelper.logDebug();
    }

    @Override
    public void onOfferWallFailed(EarningErrorCode errorCode) {
        LogHelper.logDebug();
    }

    @Override
    public void onOfferWallDismissed() {
        LogHelper.logDebug();
    }

    public void onOpened() {
        LogHelper.logDebug();
    }

    public void onNativeAdReady(NativeAds nativeAd) {
        // getEnclosingMethod is null unless this class is declared inside a method.
        Method enclosingMethod = this.getClass().getEnclosingMethod();
        if (enclosingMethod != null) {
            enclosingMethod.getName();
        }
        LogHelper.logDebug();
    }

    public void onNativeAdError(NativeAds nativeAd, EarningErrorCode errorCode) {
        LogHelper.logDebug();
    }

    public void onLoaded() {
        LogHelper.logDebug();
    }

    public void onShown() {
        LogHelper.logDebug();
    }

    public void onCreditsEarned(int amount) {
        LogHelper.logDebug();
    }

    public void onLoadError(EarningErrorCode err) {
        LogHelper.logDebug();
    }

    public void onClosed() {
        LogHelper.logDebug();
    }

    public void onShowError(EarningErrorCode err) {
        LogHelper.logDebug();
    }

    public final void onClicked() {
        LogHelper.logDebug();
    }

    public final void onStarted() {
        LogHelper.logDebug();
    }

    public final void onCompleted() {
        LogHelper.logDebug();
    }
}
