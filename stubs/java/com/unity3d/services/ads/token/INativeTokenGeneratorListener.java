// Stand-in for Unity Ads' native token listener (the SDK is not in the build).
package com.unity3d.services.ads.token;

public interface INativeTokenGeneratorListener {

    void onReady(String token);
}
