/*
 * Loads a web page in a WebView that runs JavaScript but cannot open windows on its own, and
 * finishes at once when the URL extra is missing. Once a page is loading, the action bar title is
 * replaced by a single-line custom view whose text comes from a string resource id passed in the
 * intent. Tapping that title navigates up to the parent activity.
 */
package com.gartabex.android.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.lorlavel.textplus.R;

import androidx.core.app.NavUtils;

import com.gartabex.android.fragment.InPlaceWebViewClient;

/**
 * Shows the page whose URL arrives in the GARTABEX_WEB_URL extra, with a custom single-line title.
 */
public class GartabexGoWebViewActivity extends BaseActivity {
    public WebView webView;

    /**
     * Created along with the activity and installed on the WebView in onCreate, before any page
     * loads.
     */
    public WebViewClient webViewClient = new InPlaceWebViewClient();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        setAppTheme();
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_gartabex_go_webview);

        webView = findViewById(R.id.gartabex_go_webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Pages may run scripts, but a script cannot open a new window without the user.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webView.setWebChromeClient(new android.webkit.WebChromeClient());
        // Set before loadUrl so that the first page already goes through this client.
        webView.setWebViewClient(webViewClient);

        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("com.android.gartabex.GARTABEX_WEB_URL")) {
            final String url = getIntent().getExtras().getString("com.android.gartabex.GARTABEX_WEB_URL");
            webView.loadUrl(url);
        } else {
            // With no URL there is nothing to show, so the activity closes before any action bar
            // setup runs.
            this.finish();
            return;
        }

        setHomeButtonVisibility(true, true);

        final ActionBar actionBar = this.getSupportActionBar();

        final View customTitleView = LayoutInflater.from(this).inflate(R.layout.actionbar_custom_single_line, null);
        actionBar.setCustomView(customTitleView, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));
        actionBar.setElevation(0);
        final TextView actionBarTitle = customTitleView.findViewById(R.id.actionbar_title);
        // The title extra must hold a string resource id; when it is missing, the default
        // title is used.
        actionBarTitle.setText(
                getString(
                        getIntent().getExtras().getInt("com.android.gartabex.GARTABEX_WEB_URL_TITLE",
                                R.string.nextplusgo)
                )
        );
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        // Tapping the title goes up to the declared parent activity.
        actionBarTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavUtils.navigateUpTo(GartabexGoWebViewActivity.this, NavUtils.getParentActivityIntent(GartabexGoWebViewActivity.this));
            }
        });
    }
}
