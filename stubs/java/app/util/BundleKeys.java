// Stand-in for Play Core asset packs' bundle key helpers (R8 put them in an app package).
package app.util;

public final class BundleKeys {

    private BundleKeys() {
    }

    public static String packKey(String key, String packName) {
        return key + ":" + packName;
    }

    public static String sliceKey(String key, String packName, String sliceId) {
        return key + ":" + packName + ":" + sliceId;
    }
}
