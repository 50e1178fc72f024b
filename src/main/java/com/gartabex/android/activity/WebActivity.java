/*
 * Shows a web page inside one fragment, built from a title string resource id and a URL taken from
 * the launching intent's extras.
 */
package com.gartabex.android.activity;

import android.os.Bundle;


import com.lorlavel.textplus.R;
import com.gartabex.android.fragment.WebFragment;

public class WebActivity extends BaseActivity {

    private static final String FRAGMENT_TAG_WEB = WebActivity.class.getName() + ".FRAGMENT_TAG_WEB";
    public static final String EXTRA_TITLE = WebActivity.class.getName() + ".EXTRA_TITLE";
    public static final String EXTRA_WEB_URL = WebActivity.class.getName() + ".EXTRA_WEB_URL";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setAppTheme();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);

        // If the title extra is missing, the app name resource is used as the title.
        int titleResId = getIntent().getIntExtra(EXTRA_TITLE, R.string.app_name);
        // The URL has no default, so a missing extra passes null on to the fragment factory.
        final String url = getIntent().getStringExtra(EXTRA_WEB_URL);

        WebFragment fragment = WebFragment.newInstance(titleResId, url);
        addFragmentIfNeeded(R.id.fragment_container, fragment, FRAGMENT_TAG_WEB);
    }
}
