// Stand-in for IPQualityScore's device fraud SDK (com.ipqualityscore.FraudEngine.IPQualityScore):
// holds the app key and activity the checks need.
package com.ipqualityscore.FraudEngine;

import android.app.Activity;

public class IPQualityScore {

    private static final IPQualityScore INSTANCE = new IPQualityScore();

    private String appKey;
    private Activity activity;

    public static IPQualityScore getInstance() {
        return INSTANCE;
    }

    public synchronized void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public synchronized String getAppKey() {
        return appKey;
    }

    public synchronized void setActivity(Activity activity) {
        this.activity = activity;
    }
}
