package com.lorlavel.tplib.view.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorlavel.textplus.R;
import com.lorlavel.textplus.view.BaseFragment;
import com.lorlavel.textplus.view.people.PeopleSearchSettingsFragment;
import com.lorlavel.textplus.view.user.UserDetailsFragment;
import com.lorlavel.textplus.view.user.UserSearchActivity;
import com.lorlavel.tplib.model.LorlavelMember;
import com.lorlavel.tplib.model.TextPlusAPI;
import com.lorlavel.tplib.model.UserPrefs;
import com.lorlavel.tplib.util.Objects;

import java.util.ArrayList;
import java.util.List;

/**
 * The people tab of search: the search settings open above the results, and a search lists the
 * members found with the settings' choices; a member opens its details.
 */
public class BasePeopleSearchFragment extends BaseFragment {

    private final List<LorlavelMember> members = new ArrayList<LorlavelMember>();
    private UserSearchActivity.LorlavelMemberAdapter adapter;
    private PeopleSearchSettingsFragment settings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.people_search_tab, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new UserSearchActivity.LorlavelMemberAdapter(getActivity(), members);
        ListView list = (ListView) getView().findViewById(R.id.people_search_results_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LorlavelMember user = members.get(position);
                pushActivity(UserDetailsFragment.getIntent(getActivity(), user.getMemberId(), user.getNickname(),
                        Objects.toString(user.getUsername()), Objects.toString(user.getPhone()), user.getAvatarURL(), false));
            }
        });
    }

    /** Shows the search settings, or hides them when shown. */
    public void toggleSettings() {
        if (settings != null && settings.isAdded()) {
            getChildFragmentManager().beginTransaction().remove(settings).commit();
        } else {
            if (settings == null) {
                settings = new PeopleSearchSettingsFragment();
            }
            getChildFragmentManager().beginTransaction().add(R.id.people_search_settings_container, settings).commit();
        }
    }

    public void search(String query) {
        UserPrefs prefs = app.getUserPrefs();
        app.getTextPlusAPI().advancedUserSearch(query, prefs.getSearchMinAge(), prefs.getSearchMaxAge(),
                prefs.getSearchGender().getGender(), prefs.getSearchUsernames(), prefs.getSearchEmails(),
                prefs.getSearchRealNames(), prefs.getSearchAboutMe(), prefs.getSearchAvatars(), 0,
                new TextPlusAPI.DataCallback<TextPlusAPI.UserSearchResult>() {
                    @Override
                    public void callback(TextPlusAPI.UserSearchResult result) {
                        members.clear();
                        members.addAll(result.members);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }
}
