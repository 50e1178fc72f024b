package app.ads4

import app.services.AppServices

class AdStartupHelper {

    /**
     * Called once a rate-us prompt (the store review or the Rate Us dialog) has been shown: the
     * prompt is counted and counting calls and messages starts over, so the prompt comes back
     * only after new activity and at most getMaxRateUsPromptCount times.
     */
    fun initAds(gartaBexAPI: AppServices) {
        gartaBexAPI.settingsStore.countRateUsPrompt()
    }
}
