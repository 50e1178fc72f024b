/*
 * Shows a web page inside a WebView under a custom one-line action bar title, both taken from the
 * arguments newInstance stores. onCreateView enables JavaScript, loads the URL and installs a
 * client that hands np-scheme links to an ACTION_VIEW intent, then calls setActionBar, whose
 * tappable title navigates up to the parent activity.
 */
package com.gartabex.android.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import com.lorlavel.textplus.R;
import com.gartabex.android.activity.BaseActivity;
import com.gartabex.util.LogHelper;

public class WebFragment extends BaseFragment {

    private static final String ARG_TITLE_RESOURCE_ID = WebFragment.class.getName() + ".ARG_TITLE_RESOURCE_ID";
    private static final String ARG_WEBPAGE_URL = WebFragment.class.getName() + ".ARG_WEBPAGE_URL";

    private final WebViewClient webViewClient = new InPlaceWebViewClient();

    /**
     * The only place arguments get set here; onCreateView and setActionBar read both entries from
     * getArguments().
     */
    public static WebFragment newInstance(int titleResourceId, String url) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE_RESOURCE_ID, titleResourceId);
        args.putString(ARG_WEBPAGE_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_web, null);

        WebView webView = (WebView) rootView.findViewById(R.id.view_web);
        webView.setWebViewClient(webViewClient);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.loadUrl(getArguments().getString(ARG_WEBPAGE_URL));

        // Links whose scheme equals np, ignoring case, open through an ACTION_VIEW intent and the
        // WebView stops loading them; any other link returns false, so the WebView loads it itself
        // in place.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                LogHelper.logDebug();
                LogHelper.logDebug();
                if (uri.getScheme().equalsIgnoreCase("np")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    getActivity().startActivity(intent);
                    return true;
                }
                return false;
            }

        });
        setActionBar();
        return rootView;
    }

    private void setActionBar() {
        setHasOptionsMenu(false);
        // The host must be an AppCompatActivity that is also a BaseActivity, or the casts throw
        // ClassCastException.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ((BaseActivity) activity).setHomeButtonVisibility(true, true);

        ActionBar actionBar = activity.getSupportActionBar();

        LayoutInflater inflater = LayoutInflater.from(activity);
        View actionBarView = inflater.inflate(R.layout.actionbar_custom_single_line, null);
        // The custom view wraps its content and is pinned to the left and centred vertically.
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL);
        actionBar.setCustomView(actionBarView, layoutParams);

        TextView actionbarTitle = (TextView) actionBarView.findViewById(R.id.actionbar_title);
        // The title text comes from the resource id given to newInstance.
        actionbarTitle.setText(getString(getArguments().getInt(ARG_TITLE_RESOURCE_ID), R.string.app_name));

        actionBar.setDisplayShowCustomEnabled(true);
        // The default title is hidden so only the custom view shows, and zero elevation drops the
        // bar's shadow.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setElevation(0);

        actionbarTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title navigates up to the activity's declared parent, then runs the
                // base fragment's back transition.
                Intent upIntent = NavUtils.getParentActivityIntent(getActivity());
                NavUtils.navigateUpTo(getActivity(), upIntent);
                doBackTransition(getActivity());
            }
        });

    }
}
