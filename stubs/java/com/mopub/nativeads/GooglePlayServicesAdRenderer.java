// Stand-in for the MoPub SDK's Google Play services (AdMob) native ad renderer: draws through its ViewBinder.
package com.mopub.nativeads;

public class GooglePlayServicesAdRenderer extends ViewBinderRenderer {

    public GooglePlayServicesAdRenderer(ViewBinder viewBinder) {
        super(viewBinder);
    }
}
