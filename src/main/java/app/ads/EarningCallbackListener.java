package app.ads;

import android.app.Activity;
import android.content.Context;

import app.ads3.AdContext;

/**
 * The cookie screens hand to the earning service: the application context and the activity an ad
 * or offer wall is shown over.
 */
public final class EarningCallbackListener implements AdContext, com.gartabex.ads.EarningCookie {
    public final Context context;
    public final Activity activity;

    public EarningCallbackListener(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    public Context getContext() {
        return context;
    }

    public Activity getActivity() {
        return activity;
    }
}
