// Stand-in helper for the MoPub SDK's renderers that draw through a ViewBinder: the view is the
// binder's layout; the ad's title, text and call to action go into the binder's text views.
package com.mopub.nativeads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

abstract class ViewBinderRenderer implements MoPubAdRenderer {

    private final ViewBinder viewBinder;

    ViewBinderRenderer(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }

    @Override
    public View createAdView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(viewBinder.layoutId, parent, false);
    }

    @Override
    public void renderAdView(View view, NativeAd ad) {
        setText(view, viewBinder.titleId, ad.getTitle());
        setText(view, viewBinder.textId, ad.getText());
        setText(view, viewBinder.callToActionId, ad.getCallToAction());
    }

    private static void setText(View view, int id, String text) {
        View field = id == 0 ? null : view.findViewById(id);
        if (field instanceof TextView) {
            ((TextView) field).setText(text);
        }
    }
}
