// Stand-in for the MoPub SDK's Flurry native ad renderer: draws through the Flurry binder's
// ViewBinder.
package com.mopub.nativeads;

public class FlurryNativeAdRenderer extends ViewBinderRenderer {

    public FlurryNativeAdRenderer(FlurryViewBinder flurryViewBinder) {
        super(flurryViewBinder.staticViewBinder);
    }
}
