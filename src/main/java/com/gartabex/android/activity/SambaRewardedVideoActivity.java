/*
 * Plays a rewarded video ad in a landscape-locked WebView. It loads the URL passed in the
 * launching intent with JavaScript and DOM storage turned on, and RewardedVideoWebViewClient
 * handles page events.
 */
package com.gartabex.android.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorlavel.textplus.R;

import app.core.android.activity.RewardedVideoWebViewClient;
import com.gartabex.util.Logger;

public class SambaRewardedVideoActivity extends BaseActivity {

    public static String TAG = "SambaRewardedVideoActivity";
    public WebView webView;
    public String adGridUrl;

    public WebViewClient webViewClient = new RewardedVideoWebViewClient(this);


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_samba_rewarded_video);
        adGridUrl = getIntent().getStringExtra("");
        Logger.debug(TAG, new StringBuilder("requestAdGridUrl: ").append(adGridUrl).toString());
        webView = this.findViewById(R.id.view_web);
        // The client is attached before loadUrl so that it sees the first page load.
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(adGridUrl);
    }
}
