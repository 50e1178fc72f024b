// Stand-in for Firebase Authentication's OAuth credential (com.google.firebase.auth.OAuthCredential).
package com.google.firebase.auth;

public class OAuthCredential extends AuthCredential {

    private final String provider;
    private final String idToken;

    OAuthCredential(String provider, String idToken) {
        this.provider = provider;
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }

    @Override
    public String getProvider() {
        return provider;
    }
}
