// Stand-in for the MoPub SDK's MoPub static native ad renderer: draws through its ViewBinder.
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer extends ViewBinderRenderer {

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
        super(viewBinder);
    }
}
