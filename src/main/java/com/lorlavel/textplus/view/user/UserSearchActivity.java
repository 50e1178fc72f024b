/*
 * Searches members by a free-text phrase and lists the matches. A search starts from the Search,
 * Done or Go editor action, the hardware Enter key, or the search button; each one hides the
 * keyboard and calls search, which trims the phrase and skips empty input. The asynchronous result
 * goes to updateDisplay. On the first non-empty result it installs a LorlavelMemberAdapter, and on
 * later results it refills that same adapter. Tapping a row opens the edit screen for the
 * signed-in user, or a details screen for anyone else.
 */
package com.lorlavel.textplus.view.user;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlavel.textplus.R;
import com.lorlavel.textplus.view.BaseTextPlusActivity;
import com.lorlavel.textplus.view.compose.ContactsAutoCompleteCursorAdapter;
import com.lorlavel.tplib.model.LorlavelMember;
import com.lorlavel.tplib.model.TextPlusAPI;
import com.lorlavel.tplib.util.Objects;

import java.util.List;

public class UserSearchActivity extends BaseTextPlusActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.user_search);

        final EditText searchView = (EditText) findViewById(R.id.user_search);
        // Search input is capped at 250 characters.
        searchView.getEditableText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(250)});
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Whichever of the three confirm actions the keyboard shows starts a search. Any
                // other action returns false and falls through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_ACTION_GO) {
                    setSoftKeyboardVisible(searchView, false);
                    search(searchView.getText().toString());
                    handled = true;
                }
                return handled;
            }
        });
        searchView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Only the ACTION_DOWN of Enter triggers a search, so one physical press searches
                // once.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    setSoftKeyboardVisible(searchView, false);
                    search(searchView.getText().toString());
                    handled = true;
                }
                return handled;
            }
        });

        View searchButton = findViewById(R.id.user_search_button);
        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setSoftKeyboardVisible(searchView, false);
                search(searchView.getText().toString());
            }
        });
    }

    /**
     * A null or whitespace-only phrase does nothing: no request is sent and no alert is shown. For
     * "  ann " the query sent is "ann".
     */
    private void search(String phrase) {
        // Validate not empty
        if (phrase != null) {
            final String query = phrase.trim();
            if (query.length() > 0) {
                // The views stay disabled while the request runs. The callback enables them again
                // as its first step, so every outcome leaves the screen usable.
                setViewsEnabled(false);
                app.getTextPlusAPI().getLorlavelMemberSearchResults(query, new TextPlusAPI.ListCallback<LorlavelMember>() {
                    public void callback(List<LorlavelMember> result) {
                        setViewsEnabled(true);

                        // A null list means the request failed, and an empty list means no member
                        // matched; the query is passed to the not-found alert. In both cases
                        // updateDisplay is skipped, so any earlier results stay on screen.
                        if (result == null) {
                            showNetworkErrorAlert();
                        } else if (result.size() == 0) {
                            showAlert(R.string.search_not_found_error_title,
                                    R.string.search_not_found_error, query);
                        } else {
                            updateDisplay(result);
                        }
                    }
                });
            }
        }
    }

    /**
     * Whether the list already has an adapter decides between first-time setup and an in-place
     * refresh, so only one adapter and one click listener are ever installed.
     */
    private void updateDisplay(List<LorlavelMember> memberList) {

        ListView listView = (ListView) findViewById(R.id.user_results_list);
        LorlavelMemberAdapter memberAdapter = (LorlavelMemberAdapter) listView.getAdapter();
        if (memberAdapter == null) {
            // The first result list becomes the adapter's backing list, because ArrayAdapter keeps
            // the list it is given.
            listView.setAdapter(new LorlavelMemberAdapter(UserSearchActivity.this, memberList));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ListView listView = (ListView) parent;
                    // The member is read from the adapter at the tapped position, so it reflects
                    // the most recent refresh.
                    LorlavelMember member = (LorlavelMember) listView.getAdapter().getItem(position);

                    // If this is the current user, allow editing.
                    if (member.isSelf(app.getUserPrefs())) {
                        // Editing current user.
                        pushActivity(UserDetailsEditActivity.class);
                    } else {
                        // Viewing someone else.
                        pushActivity(UserDetailsFragment.getIntent(UserSearchActivity.this, member.getMemberId(),
                                member.getNickname(), Objects.toString(member.getUsername()), Objects.toString(member.getPhone()),
                                member.getAvatarURL(), false));
                    }
                }
            });
        } else {
            // items is the list the ArrayAdapter was built with, so clearing and refilling it
            // changes the adapter's rows. notifyDataSetChanged then makes the ListView redraw
            // them.
            memberAdapter.items.clear();
            memberAdapter.items.addAll(memberList);
            memberAdapter.notifyDataSetChanged();
        }
    }

    // ListView Adapter
    public static class LorlavelMemberAdapter extends ArrayAdapter<LorlavelMember> {
        /**
         * Kept so updateDisplay can replace the contents without building a new adapter.
         */
        List<LorlavelMember> items;

        public LorlavelMemberAdapter(Context context, List<LorlavelMember> items) {
            // The layout resource is 0 because getView builds every row itself rather than letting
            // ArrayAdapter inflate one.
            super(context, 0, items);
            this.items = items;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            LorlavelMember data = getItem(position);
            // A null convertView gets a newly built recipient row. A recycled row is refilled with
            // this member's data, so scrolling reuses views instead of creating one per item.
            if (convertView == null) {
                convertView = ContactsAutoCompleteCursorAdapter.newRecipientView(getContext(), parent, data, false);
            } else {
                ContactsAutoCompleteCursorAdapter.fillRecipientView(getContext(), convertView, data, false);
            }
            return convertView;
        }
    }
}
