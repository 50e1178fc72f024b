// Stand-in for the MoPub SDK's native ad request: it serves no ad unless a test's own call has set
// one for the ad unit (serve); then the request loads it, rendered by the registered static
// renderer. The answer comes on the main thread.
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoPubNative {

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    private static final Map<String, String[]> served = new HashMap<>();

    /** A test's own call: requests for the ad unit load an ad with these texts until cleared. */
    public static synchronized void serve(String adUnitId, String title, String text, String callToAction) {
        served.put(adUnitId, new String[] {title, text, callToAction});
    }

    /** A test's own call: no ad unit serves an ad any more. */
    public static synchronized void clearServed() {
        served.clear();
    }

    private static synchronized String[] servedFor(String adUnitId) {
        return served.get(adUnitId);
    }

    private final String adUnitId;
    private final MoPubNativeNetworkListener listener;
    private final List<MoPubAdRenderer> renderers = new ArrayList<>();

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void registerAdRenderer(MoPubAdRenderer renderer) {
        renderers.add(renderer);
    }

    public void setLocalExtras(Map<String, Object> localExtras) {
    }

    public void makeRequest(RequestParameters requestParameters) {
        final String[] ad = servedFor(adUnitId);
        MoPubAdRenderer staticRenderer = null;
        for (MoPubAdRenderer renderer : renderers) {
            if (renderer instanceof MoPubStaticNativeAdRenderer) {
                staticRenderer = renderer;
            }
        }
        final MoPubAdRenderer renderer = staticRenderer;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ad == null) {
                listener.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
            } else if (renderer == null) {
                listener.onNativeFail(NativeErrorCode.NATIVE_RENDERER_CONFIGURATION_ERROR);
            } else {
                listener.onNativeLoad(new NativeAd(ad[0], ad[1], ad[2], renderer));
            }
        });
    }
}
