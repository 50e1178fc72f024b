// Stand-in for the Ogury consent SDK (Ogury Choice Manager): only the members the app calls.
package com.ogury.sdk;

import android.content.Context;

public final class OguryConfiguration {
    public final String assetKey;

    OguryConfiguration(String assetKey) {
        this.assetKey = assetKey;
    }

    public static final class Builder {
        private final String assetKey;

        public Builder(Context context, String assetKey) {
            this.assetKey = assetKey;
        }

        public OguryConfiguration build() {
            return new OguryConfiguration(assetKey);
        }
    }
}
