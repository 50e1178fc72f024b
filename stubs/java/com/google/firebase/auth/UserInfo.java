// Stand-in for Firebase Authentication's provider profile (com.google.firebase.auth.UserInfo).
package com.google.firebase.auth;

public interface UserInfo {
    String getProviderId();
}
