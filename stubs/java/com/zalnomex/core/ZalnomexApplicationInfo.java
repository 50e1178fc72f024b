// Stand-in for the GIF SDK's client credentials holder (the SDK's service is gone).
package com.zalnomex.core;

public class ZalnomexApplicationInfo {

    public final String clientId;
    public final String clientSecret;

    public ZalnomexApplicationInfo(String clientId, String clientSecret) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }
}
