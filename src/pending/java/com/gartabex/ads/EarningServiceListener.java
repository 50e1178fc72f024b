package com.gartabex.ads;

import app.ads3.NativeAds;

/**
 * Hears what the earning providers (rewarded videos, offer walls, game demos, native ads) do.
 * Every callback is optional: a listener overrides those it needs.
 */
public interface EarningServiceListener {

    enum EarningErrorCode {
        NO_VIDEO, FAILED, NO_OFFER_WALL, OFFER_WALL_FAILED, NO_GAME_DEMO, GAME_DEMO_FAILED, PRELOAD_FAILED
    }

    default void onVideoCredited(int currencyEarned) {
    }

    default void onVideoClosed() {
    }

    default void onVideoError(EarningErrorCode errorCode) {
    }

    default void onShowVideo() {
    }

    default void onShowVideoError(EarningErrorCode errorCode) {
    }

    default void onShowOfferWall() {
    }

    default void onShowOfferWallError(EarningErrorCode errorCode) {
    }

    default void onShowOfferWallClosed() {
    }

    default void onShowGameDemo() {
    }

    default void onGameDemoError(EarningErrorCode errorCode) {
    }

    default void onGameDemoFinished() {
    }

    default void onOfferwallReady() {
    }

    default void onOfferwallError(EarningErrorCode errorCode) {
    }

    default void onEarningReady() {
    }

    default void onEarningError(NativeAds ad, EarningErrorCode errorCode) {
    }

    default void onPreloadComplete() {
    }

    default void onStarted() {
    }

    default void onReset() {
    }

    default void onOpened() {
    }

    default void onLoadStarted() {
    }

    default void onLoaded() {
    }

    default void onLoadFailed(EarningErrorCode errorCode) {
    }

    default void onLoadError(EarningErrorCode errorCode) {
    }

    default void onShown() {
    }

    default void onShowError(EarningErrorCode errorCode) {
    }

    default void onClicked() {
    }

    default void onClosed() {
    }

    default void onCompleted() {
    }

    default void onCreditsEarned(int amount) {
    }

    default void onProgress(int progress) {
    }

    default void onRewardStart() {
    }

    default void onRewardComplete() {
    }

    default void onError(EarningErrorCode errorCode) {
    }

    default void onImpression(NativeAds ad) {
    }

    default void onNativeAdReady(NativeAds nativeAd) {
    }

    default void onNativeAdError(NativeAds nativeAd, EarningErrorCode errorCode) {
    }

    default void onAdLoaded(NativeAds ad) {
    }

    default void onAdReady() {
    }

    default void onAdShown() {
    }

    default void onAdShowFailed(NativeAds ad, EarningErrorCode errorCode) {
    }

    default void onAdFailedToShow() {
    }

    default void onAdClicked() {
    }

    default void onAdClosed() {
    }

    default void onAdDismissed() {
    }

    default void onAdExpired() {
    }
}
