// Stand-in for the MoPub SDK's networking settings: it only keeps the HTTPS flag.
package com.mopub.network;

public class Networking {

    private static volatile boolean useHttps;

    public static void useHttps(boolean secure) {
        useHttps = secure;
    }
}
