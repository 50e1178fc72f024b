package com.lorlavel.tplib.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import androidx.fragment.app.Fragment;

/**
 * Shows a web page (terms of use, help). {@link #getIntent} opens the page in the browser.
 */
public class BaseSimpleWebviewFragment extends Fragment {

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";

    public static Intent getIntent(Context context, String url, String title) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).putExtra(EXTRA_URL, url).putExtra(EXTRA_TITLE, title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView web = new WebView(getActivity());
        String url = getArguments() == null ? null : getArguments().getString(EXTRA_URL);
        if (url != null) {
            web.loadUrl(url);
        }
        return web;
    }
}
