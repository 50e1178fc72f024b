/*
 * Lists members that match a search text, one page at a time. Each loadUsers call requests the
 * next page using the saved search preferences and appends the results. A footer row loads another
 * page when tapped and is removed once every page has been fetched. The search text arrives
 * through the arguments built by createArguments, which must be set before the fragment is
 * created.
 */
package com.lorlavel.textplus.view.people;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.lorlavel.textplus.R;
import com.lorlavel.textplus.view.BaseFragment;
import com.lorlavel.textplus.view.user.UserDetailsFragment;
import com.lorlavel.textplus.view.user.UserSearchActivity.LorlavelMemberAdapter;
import com.lorlavel.tplib.model.LorlavelMember;
import com.lorlavel.tplib.model.TextPlusAPI;
import com.lorlavel.tplib.model.UserPrefs;
import com.lorlavel.tplib.util.Objects;

import java.util.ArrayList;
import java.util.List;

public class PeopleSearchResultsFragment extends BaseFragment {
	private static final String SEARCH_TEXT_ARGUMENT = "searchText";
	private View footerView;
	private ListView listView;
	private LorlavelMemberAdapter lorlavelAdapter;
	private List<LorlavelMember> members;
	private String searchText;
	private int page;
	private UserPrefs userPrefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		members = new ArrayList<LorlavelMember>();
		userPrefs = app.getUserPrefs();

		// Requires arguments set from createArguments; a fragment created without them has null
		// arguments here.
		searchText = getArguments().getString(SEARCH_TEXT_ARGUMENT);

		page = 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.people_search_results, container, false);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		lorlavelAdapter = new LorlavelMemberAdapter(getActivity(), members);

		listView = (ListView) getView().findViewById(R.id.people_search_results_list);

		footerView = LayoutInflater.from(getActivity()).inflate(R.layout.convo_table_more_cell, null, false);
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				loadUsers();
			}
		});
		// Member rows come first and the footer is the only extra row after them, so any member
		// row's position is also its index in members.
		listView.addFooterView(footerView, null, true);
		listView.setAdapter(lorlavelAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LorlavelMember user = members.get(position);
				pushActivity(UserDetailsFragment.getIntent(getActivity(), user.getMemberId(), user.getNickname(), Objects.toString(user.getUsername()), Objects.toString(user.getPhone()), user.getAvatarURL(), false));
			}
		});

		loadUsers();
	}


	public void loadUsers() {
		// page++ sends the current page and then advances it, so the first call asks for page 0.
		// By the time the callback runs, page holds the number of pages requested so far.
		app.getTextPlusAPI().advancedUserSearch(searchText, userPrefs.getSearchMinAge(), userPrefs.getSearchMaxAge(), userPrefs.getSearchGender().getGender(), userPrefs.getSearchUsernames(), userPrefs.getSearchEmails(), userPrefs.getSearchRealNames(), userPrefs.getSearchAboutMe(), userPrefs.getSearchAvatars(), page++, new TextPlusAPI.DataCallback<TextPlusAPI.UserSearchResult>() {
			@Override
			public void callback(TextPlusAPI.UserSearchResult result) {
				List<LorlavelMember> items = result.members;
				if (items != null) {
					// Each page is appended, so earlier results stay in the list.
					members.addAll(items);
					lorlavelAdapter.notifyDataSetChanged();
				}

				// Example: with totalPages 2, the first call sends 0 and leaves page at 1, so the
				// footer stays; the second sends 1 and leaves page at 2, which removes it.
				if (page >= result.totalPages) {
					listView.removeFooterView(footerView);
				}
			}
		});
	}

	/**
	 * Builds the arguments that onCreate reads the search text from.
	 */
	public static Bundle createArguments(String searchText) {
		Bundle args = new Bundle();
		args.putString(SEARCH_TEXT_ARGUMENT, searchText);
		return args;
	}
}
