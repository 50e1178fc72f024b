package app.analytics;

import app.services.AppServices;
import app.services.ConnectivityListener;

/**
 * The analytics reporter of the session (NPAnalyticsWrapperImpl): told of app starts and ends.
 */
public interface AnalyticsTracker extends AppServices.LifecycleListener, ConnectivityListener {

    void onAppStart();

    void onAppEnd();
}
