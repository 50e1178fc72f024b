// Stand-in for IPQualityScore's fraud-check result (com.ipqualityscore.FraudEngine.Results.MobileTrackerResult).
package com.ipqualityscore.FraudEngine.Results;

public class MobileTrackerResult {

    private final Double fraudScore;

    public MobileTrackerResult(double fraudScore) {
        this.fraudScore = fraudScore;
    }

    public Double getFraudScore() {
        return fraudScore;
    }
}
