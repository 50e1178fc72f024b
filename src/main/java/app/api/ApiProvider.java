package app.api;

/**
 * The backend's REST calls (the session's API client).
 */
public interface ApiProvider {
}
