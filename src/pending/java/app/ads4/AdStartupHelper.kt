package app.ads4

import app.services.AppServices

class AdStartupHelper {

    /**
     * Initialization itself is left to the services' ads controller.
     */
    fun initAds(gartaBexAPI: AppServices) {
        gartaBexAPI.adsController().initialize()
    }
}
