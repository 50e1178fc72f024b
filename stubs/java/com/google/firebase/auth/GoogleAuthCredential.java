// Stand-in for Firebase Authentication's Google credential (com.google.firebase.auth.GoogleAuthCredential).
package com.google.firebase.auth;

public class GoogleAuthCredential extends AuthCredential {

    private final String idToken;
    private final String accessToken;

    public GoogleAuthCredential(String idToken, String accessToken) {
        this.idToken = idToken;
        this.accessToken = accessToken;
    }

    public String getIdToken() {
        return idToken;
    }

    @Override
    public String getProvider() {
        return "google.com";
    }
}
