/*
 * Search box for the people screen. Pressing the keyboard's search action sends the typed text to
 * PeopleActivity.showSearchResults, and the settings button asks the activity to show search
 * settings. Both act only when the hosting activity is a PeopleActivity and otherwise do nothing.
 */
package com.lorlavel.textplus.view.people;

import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.lorlavel.textplus.R;
import com.lorlavel.textplus.view.BaseFragment;

public class PeopleSearchBoxFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.people_search_box, container, false);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		EditText searchBox = (EditText) getView().findViewById(R.id.search_box);
		searchBox.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					FragmentActivity activity = getActivity();
					// Returns true only when the search was handed over; other editor actions, and
					// searches outside PeopleActivity, fall through to default handling.
					if (activity instanceof PeopleActivity) {
						((PeopleActivity) activity).showSearchResults(v.getText().toString());
						return true;
					}
				}

				return false;
			}
		});

		View searchSettings = getView().findViewById(R.id.search_settings);
		searchSettings.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentActivity activity = getActivity();
				if (activity instanceof PeopleActivity) {
					((PeopleActivity) activity).showSearchSettings();
				}
			}
		});
	}

}
