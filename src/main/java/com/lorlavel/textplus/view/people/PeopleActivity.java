/*
 * Hosts the people screen, where three buttons switch one fragment container between a favorites
 * panel, the contacts list and a search box. Search settings or results fragments are added on top
 * of that same container. Each tab handler marks its button selected, removes any settings or
 * results overlay, then replaces the container's content. The search box fragment calls back into
 * showSearchResults and showSearchSettings.
 */
package com.lorlavel.textplus.view.people;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.view.View;

import com.lorlavel.textplus.R;
import com.lorlavel.textplus.view.BaseTextPlusActivity;
import com.lorlavel.textplus.view.user.UserDetailsEditFragment;

public class PeopleActivity extends BaseTextPlusActivity {
	/**
	 * Tab fragments are created once and reused, so returning to a tab shows the same instance.
	 */
	Fragment favoritesFragment;
	Fragment contactsFragment;
	Fragment searchBoxFragment;
	Fragment searchResultsFragment;
	Fragment searchSettingsFragment;

	FragmentManager mFragmentManager;

	View favoritesButton;
	View contactsButton;
	View searchButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.people);

		mFragmentManager = getSupportFragmentManager();
		favoritesButton = findViewById(R.id.favorites);
		contactsButton = findViewById(R.id.contacts);
		searchButton = findViewById(R.id.search);

		// The screen opens on the favorites tab.
		favoritesClickListener(null);
	}

	/**
	 * Does nothing while the favorites fragment is already added, so repeated taps commit no extra
	 * transaction; the other two tab handlers follow the same pattern.
	 */
	public void favoritesClickListener(View view) {
		if (favoritesFragment == null || !favoritesFragment.isAdded()) {
			favoritesButton.setSelected(true);
			contactsButton.setSelected(false);
			searchButton.setSelected(false);

			removeSettingsAndResults();

			if (favoritesFragment == null) {
				favoritesFragment = new UserDetailsEditFragment();
			}
			mFragmentManager.beginTransaction().replace(R.id.fragment_container, favoritesFragment).commit();
		}
	}

	public void contactsClickListener(View view) {
		if (contactsFragment == null || !contactsFragment.isAdded()) {
			favoritesButton.setSelected(false);
			contactsButton.setSelected(true);
			searchButton.setSelected(false);

			removeSettingsAndResults();

			if (contactsFragment == null) {
				contactsFragment = new ContactsFragment();
			}
			mFragmentManager.beginTransaction().replace(R.id.fragment_container, contactsFragment).commit();
		}
	}

	public void searchClickListener(View view) {
		if (searchBoxFragment == null || !searchBoxFragment.isAdded()) {
			favoritesButton.setSelected(false);
			contactsButton.setSelected(false);
			searchButton.setSelected(true);

			removeSettingsAndResults();

			if (searchBoxFragment == null) {
				searchBoxFragment = new PeopleSearchBoxFragment();
			}
			mFragmentManager.beginTransaction().replace(R.id.fragment_container, searchBoxFragment).commit();

			// Entering the search tab shows the settings together with the search box.
			showSearchSettings();
		}
	}

	/**
	 * Removes the overlay fragments added on top of the tab content. Each is removed only while it
	 * is added, so this can be called when neither is shown.
	 */
	public void removeSettingsAndResults() {
		if (searchResultsFragment != null && searchResultsFragment.isAdded()) {
			mFragmentManager.beginTransaction().remove(searchResultsFragment).commit();
		}

		if (searchSettingsFragment != null && searchSettingsFragment.isAdded()) {
			mFragmentManager.beginTransaction().remove(searchSettingsFragment).commit();
		}
	}

	public void showSearchSettings() {
		// Clearing first keeps at most one overlay in the container, so settings and results never
		// stack.
		removeSettingsAndResults();

		if (searchSettingsFragment == null) {
			searchSettingsFragment = new PeopleSearchSettingsFragment();
		}
		mFragmentManager.beginTransaction().add(R.id.fragment_container, searchSettingsFragment).commit();
	}

	public void showSearchResults(String searchText) {
		removeSettingsAndResults();

		// A new results fragment is made for each query, because its search text is fixed by its
		// arguments when it is created.
		searchResultsFragment = new PeopleSearchResultsFragment();
		searchResultsFragment.setArguments(PeopleSearchResultsFragment.createArguments(searchText));
		mFragmentManager.beginTransaction().add(R.id.fragment_container, searchResultsFragment).commit();
	}

}
