// Stand-in for the MoPub SDK's Facebook Audience Network native ad renderer: draws through its ViewBinder.
package com.mopub.nativeads;

public class FacebookAdRenderer extends ViewBinderRenderer {

    public FacebookAdRenderer(ViewBinder viewBinder) {
        super(viewBinder);
    }
}
