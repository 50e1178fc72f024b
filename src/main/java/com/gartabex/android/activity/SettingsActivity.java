package com.gartabex.android.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.lorlavel.textplus.R;
import com.gartabex.android.fragment.SettingsFragment;
import com.gartabex.data.User;
import com.gartabex.util.LogHelper;

/**
 * The activity to display Setting fragment
 */
public class SettingsActivity extends BaseActivity {

	/**
	 * This is the fragment's class name, not the activity's; it serves as the fragment tag.
	 */
	private static final String TAG = SettingsFragment.class.getName();

	private SettingsFragment fragment;

	@Override
	public void onBackPressed() {
		// kill the process when the settings ask for an app restart
		if (fragment.isShouldRestartApp()) {
			// When a restart is needed, back ends the whole process, so no finish or close
			// animation runs.
			android.os.Process.killProcess(android.os.Process.myPid());
		} else {
			super.onBackPressed();
			overridePendingTransition(R.anim.slide_in_close, R.anim.slide_out_close);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setAppTheme();
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_settings);

		// only add the fragment the first time the activity is created.
		fragment = (SettingsFragment) addFragmentIfNeeded(R.id.settings_container, SettingsFragment.newInstance(), TAG);
	}

	@Override
	public void onLoggedOut(User previousUser, int statusCode) {
		LogHelper.logDebug();

		// A logged-out user should not stay on the settings screen.
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				// The close animation must follow finish to replace the default exit transition.
				overridePendingTransition(R.anim.slide_in_close, R.anim.slide_out_close);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
