package com.gartabex.npi;

import app.services.AppServices;

import com.gartabex.analytics.NPAnalyticsManager;
import com.gartabex.configuration.ConfigurationService;
import com.gartabex.configuration.FirebaseConfigService;
import com.gartabex.location.LocationService;
import com.gartabex.messaging.GameService;
import com.gartabex.multimedia.GiphyService;
import com.gartabex.multimedia.ImojiService;
import com.gartabex.mvno.MvnoService;
import com.gartabex.storage.LegacyClientStorageWrapper;
import com.gartabex.storage.StorageWrapper;

/**
 * The app's service hub as the older screens and services reach it: the shared services plus the
 * storage, game, GIF, sticker, configuration and location services.
 */
public interface GartaBexAPI extends AppServices {

    /**
     * Hears the app going to and coming back from the background.
     */
    interface StateChangeListener {
        void changedToForeground();

        void changedToForegroundFromDelayed();

        void changedToBackground();

        void changedToBackgroundWithDelay();
    }

    StorageWrapper getStorage();

    LegacyClientStorageWrapper getLegacyStorage();

    NPAnalyticsManager getNpAnalyticsManager();

    LocationService getLocationService();

    GiphyService getGiphyService();

    ImojiService getImojiService();

    GameService getGameService();

    ConfigurationService getConfigurationService();

    FirebaseConfigService getFirebaseConfigService();

    MvnoService getMvnoService();
}
