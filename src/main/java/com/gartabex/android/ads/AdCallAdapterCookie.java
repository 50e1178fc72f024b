/*
 * Subclasses AdCookie without adding fields or behavior, so the constructor only forwards the
 * context, activity, id and both view binders unchanged.
 */
package com.gartabex.android.ads;

import android.app.Activity;
import android.content.Context;

import com.mopub.nativeads.MediaViewBinder;
import com.mopub.nativeads.ViewBinder;

/**
 * A cookie for ads in call screen.
 * 
 */
public class AdCallAdapterCookie extends AdCookie {

    public AdCallAdapterCookie(Context context, Activity activity, String id, ViewBinder viewBinder, MediaViewBinder videoViewBinder) {
        super(context, activity, id, viewBinder, videoViewBinder);
    }

}
