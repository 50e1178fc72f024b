/*
 * Hosts a WebView that loads an authentication page whose URL comes in the launching intent, and
 * reports a cancelled result if the user backs out. onCreate inflates the layout, sets up the
 * action bar, binds the WebView, configures it and clears cookies, and only then loads the URL.
 * This order matters because configuration and URL loading both use the browserWebView field,
 * which stays null until bindUIElements runs. clearCacheFolder is a static helper that uses no
 * activity state.
 */
package com.gartabex.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorlavel.textplus.R;
import com.gartabex.util.LogHelper;

import java.io.File;

/**
 * Activity to show browser authentication
 */
public class BrowserActivity extends BaseActivity {

    private static final String TAG = "BrowserActivity";

    private static final String DEBUG_TAG = TAG;

    public static final String INTENT_AUTHENTICATION_URL = "com.gartabex.android.AUTHENTICATION_URL";

    private WebView browserWebView = null;

    private final boolean isFaceBookLogin = false;

    /**
     * inner class to handle web view client
     */
    public final class BrowserWebViewClient extends WebViewClient {

        /**
         * Passes through to the default handling after logging, so page completion behaves as in a
         * plain WebView.
         */
        @Override
        public final void onPageFinished(final WebView webView, final String url) {
            LogHelper.logDebug();
            LogHelper.logDebug();
            super.onPageFinished(webView, url);
        }

        @Override
        public final void onPageStarted(final WebView webView, final String url, final Bitmap favicon) {
            LogHelper.logDebug();
        }

        /**
         * Returning false lets the WebView load every link itself, so redirects during login stay
         * inside this screen.
         */
        @Override
        public final boolean shouldOverrideUrlLoading(final WebView webView, final String url) {
            LogHelper.logDebug();
            return false;
        }

        /**
         * Defers to the default WebViewClient behaviour, which cancels the load when the
         * certificate fails.
         */
        @Override
        public final void onReceivedSslError(final WebView webView, final SslErrorHandler handler, final SslError error) {
            super.onReceivedSslError(webView, handler, error);
        }
    }

    /**
     * Recursively deletes everything under dir, counting both files and emptied subdirectories.
     * For dir holding a.txt and sub/b.txt, the recursion returns 1 for b.txt, deleting sub adds 1
     * and a.txt adds 1, for a total of 3. A null dir or a non-directory returns 0, and any
     * exception stops the loop but keeps the count reached so far.
     */
    public static int clearCacheFolder(final File dir) {
        int deletedFiles = 0;
        if (dir != null && dir.isDirectory()) {
            try {
                for (File child : dir.listFiles()) {

                    // Empties a subdirectory first, because a non-empty directory cannot be
                    // deleted.
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child);
                    }

                    if (child.delete()) {
                        deletedFiles++;
                    }
                }
            } catch (Exception e) {
                String.format("Failed to clean the cache, error %s", e.getMessage());
            }
        }
        return deletedFiles;
    }

    /**
     * Method to handle startup intent
     */
    private void handleIntent(final Intent intent) {
        // If the extra is absent nothing is loaded and the WebView stays blank.
        if (intent.hasExtra(INTENT_AUTHENTICATION_URL)) {
            final String authenticationUrl = intent.getStringExtra(INTENT_AUTHENTICATION_URL);
            browserWebView.loadUrl(authenticationUrl);
        }
    }

    /**
     * handles back button press
     */
    @Override
    public void onBackPressed() {
        // Reports RESULT_CANCELED so the caller can tell that login was abandoned.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        setUpActionBar();

        bindUIElements();

        setUpWebView();
        
        handleIntent(getIntent());
    }

    @Override
    public void setUpActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setTitle("Login");
    }

    /**
     * utility method to bind UI elements
     */
    private void bindUIElements() {
        browserWebView = (WebView) findViewById(R.id.browser_webView);
    }

    /**
     * build webview for browser activity
     */
    private void setUpWebView() {

        WebSettings webSettings = browserWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        browserWebView.setWebViewClient(new BrowserWebViewClient());
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        // The sync manager is created before the cookie manager is used, and every cookie is
        // removed so each login starts without an earlier session.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

}
