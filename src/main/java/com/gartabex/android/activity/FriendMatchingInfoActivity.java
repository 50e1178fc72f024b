/*
 * Shows the friend matching info fragment inside the activity_check_verification layout. The
 * fragment is built from the string the starting intent carries under
 * FRIEND_MATCHING_BUNDLE_VALUE, and the intent must carry extras.
 */
package com.gartabex.android.activity;

import android.os.Bundle;

import com.lorlavel.textplus.R;
import com.gartabex.android.fragment.FriendMatchingInfoFragment;

public class FriendMatchingInfoActivity extends BaseActivity {

	public final static String FRIEND_MATCHING_BUNDLE_VALUE = "com.gartabex.android.ADDRESS_VALUE";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setAppTheme();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_verification);
		String value = getIntent().getExtras().getString(FRIEND_MATCHING_BUNDLE_VALUE);
		addFragmentIfNeeded(R.id.root_view, FriendMatchingInfoFragment.newInstance(value), "FriendMatchingInfoFragment");
	}
}
