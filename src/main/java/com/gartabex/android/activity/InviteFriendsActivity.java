/*
 * Shows the invite-friends screen by hosting one fragment configured from intent extras: an
 * incentive flag, an invitation type and an analytics screen name that defaults to "InviteFriends"
 * when the extra is absent. Setup stops early when the base class asks for a new login.
 */
package com.gartabex.android.activity;

import android.os.Bundle;

import com.lorlavel.textplus.R;
import com.gartabex.android.fragment.InviteFriendsFragment;

public class InviteFriendsActivity extends BaseActivity {

    public static final String BUNDLE_ANALYTICS_SCREEN_NAME = "com.gartabex.android.ANALYTICS_SCREEN_NAME";

    public static final String BUNDLE_INCENTIVIZE = "com.gartabex.android.INCENTIVIZE";

    public static final String BUNDLE_INVITATION_TYPE = "com.gartabex.android.INVITATION_TYPE";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        setAppTheme();
        super.onCreate(savedInstanceState);

        if (isRelogNeeded()) return;

        setContentView(com.lorlavel.textplus.R.layout.activity_invite_friends);
        String analyticsScreenName = "InviteFriends";
        // hasExtra is checked rather than null, so an extra that is present but null replaces the
        // default with null.
        if (getIntent().hasExtra(BUNDLE_ANALYTICS_SCREEN_NAME)) {
            analyticsScreenName = getIntent().getStringExtra(BUNDLE_ANALYTICS_SCREEN_NAME);
        }
        addFragmentIfNeeded(com.lorlavel.textplus.R.id.layout_fragment_container,
                InviteFriendsFragment.getInstance(getIntent().getBooleanExtra(BUNDLE_INCENTIVIZE, false), getIntent().getStringExtra(BUNDLE_INVITATION_TYPE), analyticsScreenName),
                InviteFriendsFragment.TAG);
        getSupportActionBar().setTitle(com.lorlavel.textplus.R.string.activity_title_invite_friends);
        // Only the title is shown; the app icon is hidden next to it.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
    }
}
