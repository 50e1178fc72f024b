// Stand-in for the MoPub SDK's loaded native ad: its texts and the renderer that draws it.
package com.mopub.nativeads;

public class NativeAd {

    private final String title;
    private final String text;
    private final String callToAction;
    private final MoPubAdRenderer renderer;
    private boolean destroyed;

    NativeAd(String title, String text, String callToAction, MoPubAdRenderer renderer) {
        this.title = title;
        this.text = text;
        this.callToAction = callToAction;
        this.renderer = renderer;
    }

    public MoPubAdRenderer getMoPubAdRenderer() {
        return renderer;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void destroy() {
        destroyed = true;
    }

    String getTitle() {
        return title;
    }

    String getText() {
        return text;
    }

    String getCallToAction() {
        return callToAction;
    }
}
