package app.core.android.activity;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the rewarded video page's navigation inside the screen's web view.
 */
public class RewardedVideoWebViewClient extends WebViewClient {
    public final Activity activity;

    public RewardedVideoWebViewClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
