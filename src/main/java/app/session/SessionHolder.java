package app.session;

import app.analytics.AnalyticsProvider;
import app.analytics.AnalyticsTracker;

import app.services.ConnectivityListener;

import com.gartabex.network.UrlHelper;

/**
 * Holds a tracker callback and a URL helper; the callback is dropped on destroy
 */
public final class SessionHolder implements AnalyticsProvider, ConnectivityListener {

    public final UrlHelper urlHelper;
    public AnalyticsTracker callback;

    public SessionHolder(AnalyticsTracker tracker, UrlHelper urlHelper) {
        this.callback = tracker;
        this.urlHelper = urlHelper;
    }

    @Override
    public final void destroy() {
        // After destroy the callback is null, so any later use of it needs a null check. urlHelper
        // is kept.
        this.callback = null;
    }
}
