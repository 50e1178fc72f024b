// Stand-in for Firebase Authentication's provider details (com.google.firebase.auth.AdditionalUserInfo).
package com.google.firebase.auth;

import java.util.Collections;
import java.util.Map;

public class AdditionalUserInfo {

    private final String providerId;

    AdditionalUserInfo(String providerId) {
        this.providerId = providerId;
    }

    public String getProviderId() {
        return providerId;
    }

    public Map<String, Object> getProfile() {
        return Collections.emptyMap();
    }
}
