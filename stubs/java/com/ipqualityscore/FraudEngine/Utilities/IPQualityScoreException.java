// Stand-in for IPQualityScore's error (com.ipqualityscore.FraudEngine.Utilities.IPQualityScoreException).
package com.ipqualityscore.FraudEngine.Utilities;

public class IPQualityScoreException extends Exception {

    public IPQualityScoreException(String message) {
        super(message);
    }
}
