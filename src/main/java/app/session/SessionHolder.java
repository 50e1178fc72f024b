package app.session;

import app.analytics.AnalyticsProvider;
import app.analytics.AnalyticsTracker;

import app.services.ConnectivityListener;

import com.gartabex.analytics.NPAnalyticsManager;
import com.gartabex.analytics.NPAnalyticsWrapper;
import com.gartabex.network.UrlHelper;

/**
 * Holds a tracker callback and a URL helper; the callback is dropped on destroy
 */
public final class SessionHolder implements AnalyticsProvider, ConnectivityListener, NPAnalyticsManager {

    public final UrlHelper urlHelper;
    public AnalyticsTracker callback;

    public SessionHolder(AnalyticsTracker tracker, UrlHelper urlHelper) {
        this.callback = tracker;
        this.urlHelper = urlHelper;
    }

    /** The tracker as the older screens reach it; null after destroy. */
    @Override
    public NPAnalyticsWrapper getNpAnalyticsWrapper() {
        return (NPAnalyticsWrapper) callback;
    }

    @Override
    public final void destroy() {
        // After destroy the callback is null, so any later use of it needs a null check. urlHelper
        // is kept.
        this.callback = null;
    }
}
