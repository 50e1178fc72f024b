/*
 * Subclasses AdCookie with no extra fields or methods, and its constructor hands the context,
 * activity, id and both view binders to AdCookie unchanged, so it acts exactly like one.
 */
package com.gartabex.android.ads;

import android.app.Activity;
import android.content.Context;

import com.mopub.nativeads.MediaViewBinder;
import com.mopub.nativeads.ViewBinder;

/**
 * A cookie for ads in conversation screen.
 * 
 */
public class AdConversationAdapterCookie extends AdCookie {

    public AdConversationAdapterCookie(Context context, Activity activity, String id, ViewBinder viewBinder,
                                       MediaViewBinder videoViewBinder) {
        super(context, activity, id, viewBinder, videoViewBinder);
    }

}
