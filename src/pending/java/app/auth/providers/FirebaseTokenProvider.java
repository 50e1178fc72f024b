package app.auth.providers;

import app.auth.AuthState;

public final class FirebaseTokenProvider implements AuthState {

    public String accessToken = "";
    public String refreshToken = "";

    @Override
    public String getAuthorizationHeader() {
        return "x-firebase-token "+accessToken;
    }

    @Override
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public String getRawAccessToken() {
        return accessToken;
    }

    @Override
    public String getAccessToken() {
        // This returns the same prefixed value as getAuthorizationHeader, so callers that need the
        // bare token must use getRawAccessToken.
        return "x-firebase-token "+accessToken;
    }

    @Override
    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    @Override
    public String getRefreshToken() {
        return refreshToken;
    }

    /**
     * clear and flush do nothing, so both tokens keep their values until they are set again.
     */
    @Override
    public void clear() {
    }

    @Override
    public void flush() {
    }
}
