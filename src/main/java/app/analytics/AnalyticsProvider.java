package app.analytics;

import app.services.ConnectivityListener;

/**
 * Holds the session's analytics tracker (SessionHolder.callback).
 */
public interface AnalyticsProvider extends ConnectivityListener {
}
