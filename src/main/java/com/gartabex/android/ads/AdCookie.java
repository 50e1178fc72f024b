package com.gartabex.android.ads;

import android.app.Activity;
import android.content.Context;

import com.mopub.nativeads.MediaViewBinder;
import com.mopub.nativeads.ViewBinder;

/**
 * Carries what a native ad request needs: the context used to read ad unit ids, and the binders
 * the renderers are built from. Context, activity and id are fixed at construction.
 */
public class AdCookie {
    private final Context context;
    private final Activity activity;
    /**
     * May be null; AdsWrapperImpl treats two cookies with null ids as the same cookie.
     */
    private final String id;
    private ViewBinder viewBinder;
    private MediaViewBinder mediaViewBinder;

    public AdCookie(Context context, Activity activity, String id, ViewBinder viewBinder,
            MediaViewBinder mediaViewBinder) {
        this.context = context;
        this.activity = activity;
        this.id = id;
        this.viewBinder = viewBinder;
        this.mediaViewBinder = mediaViewBinder;
    }

    /**
     * @return the context
     */
    public Context getContext() {
        return context;
    }

    /**
     * @return ID for the cookie
     */
    public String getId() {
        return id;
    }

    /**
     * @return Activity that it is running
     */
    public Activity getActivity() {
        return activity;
    }

    /**
     * @return view binder for the cookie
     */
    public ViewBinder getViewBinder() {
        return viewBinder;
    }

    /**
     * @return  media view binder for the cookie
     */
    public MediaViewBinder getMediaViewBinder() {
        return mediaViewBinder;
    }
}
