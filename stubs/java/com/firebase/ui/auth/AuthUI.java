// Stand-in for FirebaseUI Auth (com.firebase.ui.auth.AuthUI): the provider configurations the
// app's sign-in screen hands to KickoffActivity.
package com.firebase.ui.auth;

import android.os.Bundle;

import com.google.firebase.FirebaseApp;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class AuthUI {

    public static final Set<String> SUPPORTED_PROVIDERS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "google.com", "facebook.com", "twitter.com", "github.com", "password", "phone", "anonymous", "emailLink")));

    public static final Set<String> SUPPORTED_OAUTH_PROVIDERS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "microsoft.com", "yahoo.com", "apple.com")));

    private final FirebaseApp app;

    private AuthUI(FirebaseApp app) {
        this.app = app;
    }

    public static AuthUI getInstance(FirebaseApp app) {
        return new AuthUI(app);
    }

    public FirebaseApp getApp() {
        return app;
    }

    /** One sign-in provider: its id and its settings. */
    public static class IdpConfig {
        private final String providerId;
        private final Bundle params;

        public IdpConfig(String providerId, Bundle params) {
            this.providerId = providerId;
            this.params = params;
        }

        public String getProviderId() {
            return providerId;
        }

        public Bundle getParams() {
            return params;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof IdpConfig && Objects.equals(providerId, ((IdpConfig) o).providerId);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(providerId);
        }

        public static class GoogleBuilder {
            public IdpConfig build() {
                return new IdpConfig("google.com", new Bundle());
            }
        }

        public static class EmailBuilder {
            public IdpConfig build() {
                return new IdpConfig("password", new Bundle());
            }
        }
    }
}
