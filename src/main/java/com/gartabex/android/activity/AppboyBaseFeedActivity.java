package com.gartabex.android.activity;

/**
 * Base of the screen that shows the Braze (Appboy) news feed: an app screen with the app's theme;
 * the feed is the content its subclass sets.
 */
public abstract class AppboyBaseFeedActivity extends BaseActivity {
}
