// Stand-in for Unity Ads' in-memory token store (the SDK is not in the build).
package com.unity3d.services.ads.token;

public final class InMemoryTokenStorage {

    private static volatile String token;

    private InMemoryTokenStorage() {
    }

    /** Keeps the last native token handed over. */
    public static void a(String value) {
        token = value;
    }
}
