package com.gartabex.ads;

import com.gartabex.configuration.FirebaseConfigService;

import java.util.Date;

/**
 * One network that pays credits for watching a video, an offer wall or a game demo.
 */
public interface EarningsWrapper {

    void init(EarningCookie earningCookie, EarningServiceListener earningServiceListener, String sex, String userId,
              String currency, String country, String language, Date dateOfBirth);

    void loadVideoAdPriorityFromConfig(FirebaseConfigService firebaseConfigService);

    /**
     * The place of this network in the order videos are asked for; -1 leaves it out.
     */
    int getVideoAdPriority();

    void requestVideo(EarningCookie earningCookie, String placement);

    void showOfferWall(EarningCookie earningCookie, String placement);

    /**
     * Shows a playable game demo; a network that offers none does nothing.
     */
    default void showGameDemo(EarningCookie earningCookie, String placement) {
    }

    void onStart(Object activity);

    void onResume(Object activity);

    void onPause(Object activity);

    void onStop(Object activity);

    void onDestroy(Object activity);

    void destroy();
}
