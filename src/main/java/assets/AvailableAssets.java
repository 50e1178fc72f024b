package assets;

import android.content.Context;

import ads.core.AdsConfig;

/**
 * The app's bundled assets, the ads configuration the session is given.
 */
public final class AvailableAssets implements AdsConfig {

    public final Context context;

    public AvailableAssets(Context context) {
        this.context = context;
    }

    @Override
    public final void destroy() {
    }
}
