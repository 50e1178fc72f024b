/*
 * Hosts a feed screen: it applies the app theme before the base class runs onCreate, then inflates
 * the feed layout.
 */
package com.gartabex.android.activity;

import android.os.Bundle;

import com.lorlavel.textplus.R;

public class AppboyFeedActivity extends AppboyBaseFeedActivity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.setAppTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appboy_feed);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }


}
