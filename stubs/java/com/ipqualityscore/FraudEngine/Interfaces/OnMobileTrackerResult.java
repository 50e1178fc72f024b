// Stand-in for IPQualityScore's fraud-check callback (com.ipqualityscore.FraudEngine.Interfaces.OnMobileTrackerResult).
package com.ipqualityscore.FraudEngine.Interfaces;

import com.ipqualityscore.FraudEngine.Results.MobileTrackerResult;

public abstract class OnMobileTrackerResult {

    public abstract void onResult(MobileTrackerResult result);
}
