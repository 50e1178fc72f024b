// Stand-in for the MoPub SDK's adapter helper: gives the native ad's view, made by the ad's
// renderer when no view is handed in, and filled by it.
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class AdapterHelper {

    private final Context context;

    public AdapterHelper(Context context, int start, int interval) {
        this.context = context;
    }

    public View getAdView(View convertView, ViewGroup parent, NativeAd nativeAd, ViewBinder viewBinder) {
        MoPubAdRenderer renderer = nativeAd.getMoPubAdRenderer();
        View view = convertView != null ? convertView : renderer.createAdView(context, parent);
        renderer.renderAdView(view, nativeAd);
        return view;
    }
}
