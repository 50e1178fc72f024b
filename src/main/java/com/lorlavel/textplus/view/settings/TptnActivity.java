/*
 * A single-pane activity that hosts a TptnFragment and overrides the Back key. If the fragment is
 * in share mode, Back simply pops this activity. Otherwise Back returns to the home conversation
 * tab, carrying the fragment's arguments as extras.
 */
package com.lorlavel.textplus.view.settings;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.KeyEvent;

import com.lorlavel.textplus.view.BaseSinglePaneActivity;
import com.lorlavel.tplib.util.ActivityHelper;

public class TptnActivity extends BaseSinglePaneActivity {

	@Override
	protected Fragment onCreatePane() {
		return new TptnFragment();
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		getActivityHelper().setupSubActivity();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Fragment fragment = getFragment();
			// Any other fragment type, and any key other than Back, falls through to the default
			// handling.
			if(fragment instanceof TptnFragment) {
				if(((TptnFragment)fragment).getShare() == true)
					popActivity();
				else
					popToActivity(ActivityHelper.getHomeIntent(
							TptnActivity.this, ActivityHelper.HomeTabTag.CONVO_TAB, false, true)
							.putExtras(getFragment().getArguments())
					);
				// Consumes the Back key so the default back behaviour does not also run.
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	

}
