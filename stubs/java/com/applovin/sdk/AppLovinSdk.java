// Stand-in for the AppLovin MAX SDK: only the members the app calls.
package com.applovin.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class AppLovinSdk {
    private static AppLovinSdk instance;

    private final TargetingData targetingData = new TargetingData();
    private String userIdentifier;

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public TargetingData getTargetingData() {
        return targetingData;
    }

    public String getUserIdentifier() {
        return userIdentifier;
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    public static final class TargetingData {
        private List<String> keywords = new ArrayList<>();

        public List<String> getKeywords() {
            return keywords;
        }

        public void setKeywords(List<String> keywords) {
            this.keywords = keywords == null ? new ArrayList<>() : new ArrayList<>(keywords);
        }
    }
}
