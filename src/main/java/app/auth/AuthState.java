package app.auth;

/**
 * The tokens of one sign-in: the refresh token (CAS ticket-granting ticket, or the social account's
 * stored token) and the access token, which is the ticket sent in the Authorization header.
 */
public interface AuthState {

    String getAuthorizationHeader();

    void setAccessToken(String accessToken);

    String getRawAccessToken();

    String getAccessToken();

    void setRefreshToken(String refreshToken);

    String getRefreshToken();

    /** The ticket the calls carry; it is the access token. */
    String getTicket();

    void setTicket(String ticket);

    void clear();

    void flush();
}
