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
        // The bare token: it is stored per persona and set back after a restart, and
        // getAuthorizationHeader adds the prefix.
        return accessToken;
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
     * The ticket is the access token the header carries.
     */
    @Override
    public String getTicket() {
        return accessToken;
    }

    @Override
    public void setTicket(String ticket) {
        this.accessToken = ticket;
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
