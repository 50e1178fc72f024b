package app.ads2;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

/**
 * Implementations differ: one only logs and returns empty arrays, another reads and writes a
 * repository and calls the network.
 */
public interface AssetCache {

    /**
     * Gets the stored asset urls that remain after filtering.
     */
    String[] getCachedAssets();

    /**
     * Filters the given asset urls.
     *
     * @param urls to filter.
     */
    String[] filterAssets(@NonNull String[] urls);

    /**
     * Sends the given request body.
     *
     * @param channelConfig to be sent as the request body.
     */
    void requestConfig(JsonObject channelConfig);

    /**
     * Removes stored asset urls.
     *
     * @param paths to assets
     */
    void removeAssets(String[] paths);
}
