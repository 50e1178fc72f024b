package com.gartabex.android.fragment;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The in-place {@link android.webkit.WebViewClient} that overrides URL loading so the visiting URLs are shown
 * in the WebView without launching external browser.
 *
 * @see {@link android.webkit.WebViewClient}
 */
public final class InPlaceWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
