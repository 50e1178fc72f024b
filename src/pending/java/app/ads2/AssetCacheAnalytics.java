/*
 * Implements the asset cache by only logging calls as EventLogger entries: both lookups return
 * empty arrays, and removal does nothing.
 */
package app.ads2;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

import app.telemetry.EventLogger;
import app.telemetry.LogEntry;

public final class AssetCacheAnalytics implements AssetCache {

    public final EventLogger analytics;

    public AssetCacheAnalytics(EventLogger analytics) {
        this.analytics = analytics;
    }

    @Override
    public String[] getCachedAssets() {
        analytics.log(
                LogEntry.create(2, null, null, 1));
        return new String[0];
    }

    @Override
    public String[] filterAssets(@NonNull String[] urls) {
        // Two entries carrying the given urls are logged per call before the empty result is
        // returned.
        analytics.log(
                LogEntry.create(3, null, urls, 0));
        analytics.log(
                LogEntry.create(1, null, urls, 1));
        return new String[0];
    }

    @Override
    public void requestConfig(JsonObject channelConfig) {
        // channelConfig must not be null, since its string form is what gets logged.
        analytics.log(
                LogEntry.create(0, channelConfig.toString(), null, 1));
    }

    @Override
    public void removeAssets(String[] paths) {
        // ignore
    }
}
