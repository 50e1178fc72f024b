/*
 * Takes the result of a mobile fraud check for a login attempt. A score at or above the
 * remote-config threshold fails the login through the fragment; a lower score lets the pending
 * authentication run.
 */
package com.gartabex.android.fragment

import com.ipqualityscore.FraudEngine.Interfaces.OnMobileTrackerResult
import com.ipqualityscore.FraudEngine.Results.MobileTrackerResult
import com.gartabex.util.LogHelper

class FraudCheckCallback(private val fragment : LoginFragment) : OnMobileTrackerResult() {
    override fun onResult(result: MobileTrackerResult) {
        result.fraudScore
        LogHelper.logDebug()
        // The threshold comes from remote config. With a threshold of 75, a score of 75 or 80
        // fails the login, and 74 schedules auth on the provider that LoginFragment installed on
        // gartaBexAPI.
        if (result.fraudScore.toFloat() >= fragment.gartaBexAPI.remoteConfigService.legacyAuthFraudScore){
            fragment.onLoginFailed(5010, -1)
        }else {
            fragment.gartaBexAPI.authProvider.scheduleAuth()
        }
    }

}
