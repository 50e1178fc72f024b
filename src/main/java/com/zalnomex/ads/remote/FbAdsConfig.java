/*
 * Gson-mapped ads configuration: a named, versioned config with an update stamp, listing
 * per-application entries that each hold an enabled flag and sized placement ids.
 */
package com.zalnomex.ads.remote;

import com.google.gson.annotations.SerializedName;

public class FbAdsConfig {

    public static class FbAdApplication {
        public String application;
        /**
         * The JSON key is snake_case, so it is mapped explicitly.
         */
        @SerializedName("is_enabled")
        public boolean isEnabled;
        public FbAdPlacementId[] ads;
    }

    public static class FbAdPlacementId {
        public String type;
        public String adId;
        public int width;
        public int height;
    }

    public String name;
    public int version;
    public FbAdApplication[] ids;
    public long updated;
}
