// Stand-in for the GIF SDK's start-up call: it keeps the settings; the GIFs come from GfyCore's
// feed, which the backend replacement fills (the SDK's own service is gone).
package com.zalnomex.core;

public final class GfyCoreInitializer {

    private static GfyCoreInitializationBuilder settings;

    private GfyCoreInitializer() {
    }

    public static synchronized void initialize(GfyCoreInitializationBuilder builder) {
        settings = builder;
    }

    public static synchronized boolean isInitialized() {
        return settings != null;
    }
}
