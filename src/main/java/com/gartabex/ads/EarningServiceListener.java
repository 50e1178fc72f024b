package com.gartabex.ads;

import app.ads3.NativeAds;

/**
 * Earning events of the rewarded video pool, the rewarded interstitial and the offer wall. The
 * credits themselves are granted by the backend (server-side verification); listeners only learn
 * that a reward was earned and refresh the balance.
 */
public interface EarningServiceListener {

    enum EarningErrorCode {
        NO_VIDEO,
        FAILED,
        PRELOAD_FAILED,
        NO_OFFER_WALL,
        OFFER_WALL_FAILED,
        NO_GAME_DEMO,
        GAME_DEMO_FAILED
    }

    void onRewardedVideoLoaded(NativeAds source);

    void onRewardedVideoLoadFailed(NativeAds source, EarningErrorCode errorCode);

    void onRewardedVideoShown();

    void onRewardedVideoShowFailed(EarningErrorCode errorCode);

    void onRewardedVideoDismissed();

    void onRewardEarned(int amount);

    void onRewardedInterstitialLoaded();

    void onRewardedInterstitialLoadFailed();

    void onOfferWallConnected();

    void onOfferWallShown();

    void onOfferWallFailed(EarningErrorCode errorCode);

    void onOfferWallDismissed();

    /** A game demo began to play. */
    default void onShowGameDemo() {
    }

    /** A game demo was played to its end; like a rewarded video, the backend grants its credits. */
    default void onGameDemoFinished() {
    }

    default void onGameDemoError(EarningErrorCode errorCode) {
    }
}
