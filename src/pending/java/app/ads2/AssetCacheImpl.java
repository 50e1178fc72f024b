/*
 * Runs asset url checks and config requests through a Vungle API client and repository.
 * getCachedAssets loads the stored AssetUrl entries and hands their urls to filterAssets, which
 * returns those for which apiClient.i gives false and passes the others to repository.f.
 * removeAssets passes only urls with a vungle.com subdomain host to repository.x. requestConfig
 * needs apiClient.h set before it is called.
 */
package app.ads2;

import app.admodel.AssetUrl;
import app.network.ApiCall;
import app.network.HttpApiCall;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.vungle.warren.VungleApiClient;
import com.vungle.warren.persistence.DatabaseHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public final class AssetCacheImpl implements AssetCache {

    public static final int DEFAULT_INDEX = 0;

    public final VungleApiClient apiClient;
    public final com.vungle.warren.persistence.a_2 repository;

    public AssetCacheImpl(VungleApiClient apiClient, com.vungle.warren.persistence.a_2 repository) {
        this.apiClient = apiClient;
        this.repository = repository;
    }

    @Override
    public String[] getCachedAssets() {
        List<AssetUrl> paths = (List<AssetUrl>) repository.r(AssetUrl.class).get();

        // A null or empty list ends here with an empty array, so filterAssets is not reached.
        if (paths == null || paths.size() <= 0) {
            return new String[0]; // Nothing to check for.
        }
        final int size = paths.size();
        String[] pathsToCheck = new String[size];
        for (int i = DEFAULT_INDEX; i < size; i++) {
            pathsToCheck[i] = paths.get(i).url; // path
        }

        // Only urls that filterAssets returns survive, so those passed to repository.f drop out of
        // the result.
        return filterAssets(pathsToCheck);
    }

    @Override
    public String[] filterAssets(@NonNull String[] urlsToCheck) {
        // An empty input comes back as the same array instance.
        if (urlsToCheck.length == 0) {
            return urlsToCheck;
        }

        List<String> vunglePaths = new ArrayList<>();

        for (String url : urlsToCheck) {
            // Null or empty urls are skipped: neither returned nor passed to the repository.
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            // A ClearTextTrafficException drops the url, a MalformedURLException sends it to
            // repository.f like a true result, and a DBException is swallowed so the loop goes on.
            try {
                try {
                    // For [a, b] where only b gives true, the result is [a] and b goes to
                    // repository.f.
                    if (!apiClient.i(url)) {
                        vunglePaths.add(url);
                    } else {
                        repository.f(new AssetUrl(url));
                    }
                } catch (VungleApiClient.ClearTextTrafficException ex) {
                    // ignored
                } catch (MalformedURLException ex) {
                    // a malformed url is stored as well
                    repository.f(new AssetUrl(url));
                }
            } catch (DatabaseHelper.DBException ex) {
                // ignored
            }
        }

        return vunglePaths.toArray(new String[0]);
    }

    @Override
    public void requestConfig(JsonObject channelConfig) {
        // Fails before any JSON is built when apiClient.h is null.
        if (apiClient.h == null) {
            throw new IllegalStateException("API Client not configured yet! Must call /config first.");
        }

        JsonObject assetFingerprintCacheResult = new JsonObject();

        assetFingerprintCacheResult.add("device", apiClient.c(false));
        assetFingerprintCacheResult.add("app", apiClient.m);
        assetFingerprintCacheResult.add("request", channelConfig);
        assetFingerprintCacheResult.add("user", apiClient.g());

        // The ext entry is left out entirely when apiClient.d returns null.
        JsonObject ext = apiClient.d();
        if (ext != null) {
            assetFingerprintCacheResult.add("ext", ext);
        }

        // The call is enqueued, so this returns without waiting; the cast throws
        // ClassCastException if the call is not an HttpApiCall.
        ApiCall<JsonObject> call = apiClient.c.b(VungleApiClient.A, apiClient.h, assetFingerprintCacheResult);
        ((HttpApiCall) call).enqueue(new AdRequestCallback());
    }

    @Override
    public void removeAssets(String[] urisToBeCleared) {
        for (String url: urisToBeCleared) {
            boolean vungleUrl;
            try {
                // Matching is case-insensitive on the host only: CDN.Vungle.com matches, a bare
                // vungle.com host does not, and a malformed url is skipped.
                vungleUrl = new URL(url).getHost().toLowerCase().contains(".vungle.com");
            } catch (MalformedURLException e) {
                vungleUrl = false;
            }

            if (vungleUrl) {
                try {
                    // A DBException on one url is swallowed so the remaining urls are still
                    // processed.
                    repository.x(new AssetUrl(url));
                } catch (DatabaseHelper.DBException e) {
                    // ignored
                }
            }
        }
    }
}
