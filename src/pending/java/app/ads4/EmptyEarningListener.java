package app.ads4;

import app.ads3.NativeAds;

import com.gartabex.ads.EarningServiceListener;
import com.gartabex.util.LogHelper;

import java.lang.reflect.Method;

/**
 * Every callback only writes a debug log, so this serves as a do-nothing listener. onClicked,
 * onStarted and onCompleted are final and cannot be overridden by subclasses.
 */
public class EmptyEarningListener implements EarningServiceListener {
    @Override
    public void onOpened() {
        LogHelper.logDebug();
    }

    @Override
    public void onNativeAdReady(NativeAds nativeAd) {
        // getEnclosingMethod is null unless this class is declared inside a method.
        Method enclosingMethod = this.getClass().getEnclosingMethod();
        if (enclosingMethod != null) {
            enclosingMethod.getName();
        }
        LogHelper.logDebug();
    }

    @Override
    public void onNativeAdError(NativeAds nativeAd, EarningErrorCode errorCode) {
        LogHelper.logDebug();
    }

    @Override
    public void onLoaded() {
        LogHelper.logDebug();
    }

    @Override
    public void onShown() {
        LogHelper.logDebug();
    }

    @Override
    public void onCreditsEarned(int amount) {
        LogHelper.logDebug();
    }

    @Override
    public void onLoadError(EarningErrorCode err) {
        LogHelper.logDebug();
    }

    @Override
    public void onClosed() {
        LogHelper.logDebug();
    }

    @Override
    public void onShowError(EarningErrorCode err) {
        LogHelper.logDebug();
    }

    @Override
    public final void onClicked() {
        LogHelper.logDebug();
    }

    @Override
    public final void onStarted() {
        LogHelper.logDebug();
    }

    @Override
    public final void onCompleted() {
        LogHelper.logDebug();
    }
}
