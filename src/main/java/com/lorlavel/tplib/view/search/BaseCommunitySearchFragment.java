/*
 * Shows community search results in a list and opens a community's details from them. search()
 * sends a trimmed query of three or more characters to the API; its callback stores the query and
 * total count and passes the results to drawCommunityList. drawCommunityList turns each Group into
 * a list cell tagged with the "s" prefix plus its convo id, and appends a "show more" cell while
 * fewer results are held than the total. Tapping a cell or choosing the context-menu item strips
 * that prefix and asks the API for community details before opening the about screen. Tapping the
 * "show more" cell fetches the next page and redraws the whole list.
 */
package com.lorlavel.tplib.view.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.lorlavel.textplus.R;
import com.lorlavel.tplib.analytics.Analytics;
import com.lorlavel.tplib.data.ConvoTableCellData;
import com.lorlavel.tplib.model.ConvoTableList;
import com.lorlavel.tplib.model.Group;
import com.lorlavel.tplib.model.TextPlusAPI;
import com.lorlavel.tplib.util.ActivityHelper;
import com.lorlavel.tplib.util.Objects;
import com.lorlavel.tplib.util.Pair;
import com.lorlavel.textplus.view.BaseFragment;
import com.lorlavel.tplib.view.community.BaseCommunityAboutFragment;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseCommunitySearchFragment extends BaseFragment {
	
	/**
	 * Every result loaded for the current query, in order. It is set by drawCommunityList and
	 * grown by searchGetMoreResults, and its size is compared with searchResultsTotalCount to
	 * decide whether more pages remain.
	 */
	private List<Group> searchResults;
	/**
	 * Cells shown in the list, rebuilt from searchResults on each draw. A cell's position here is
	 * used as its adapter id, which the context-menu code relies on.
	 */
	private final ArrayList<ConvoTableCellData> communityList = new ArrayList<ConvoTableCellData>();
    
    private ProgressBar progressBar;

    /**
     * Set while a first-page search is pending, so search() ignores further queries until the
     * callback clears it.
     */
    private boolean isSearching;
	/**
	 * Query and server-reported total of the last search that returned results; both must be set
	 * for hasMoreSearchResults to report more pages.
	 */
	private String searchResultsQuery;
	private int searchResultsTotalCount;
	
    /**
     * Prefix put in front of each community's convo id to form its cell tag; the code that opens a
     * community removes exactly one character to get the id back.
     */
    private static final String COMMUNITY_SEARCH_TAG = "s";
    private static final int CONTEXT_MENU_VIEW_INFO = 0;
    
    /**
     * Cell the context menu was built for; onContextItemSelected acts only when the selected row
     * is still this same object, and then clears it.
     */
    private ConvoTableCellData currentContextItem;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isSearching = false;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup)inflater.inflate(R.layout.community_search, container, false);
        // Long-pressing a result row opens the menu built in onCreateContextMenu.
        registerForContextMenu(root.findViewById(R.id.community_search_results_list));
        this.progressBar = (ProgressBar)root.findViewById(R.id.search_progress);
        return root;
	}

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // Cleared first, so an item from an earlier menu cannot be acted on if this menu ends up
        // empty.
        currentContextItem = null;

        // The adapter id is used as an index into communityList. The menu only gets its item when
        // that id is in range and is not the "show more" cell, so a stale or foreign id shows an
        // empty menu.
        if (info.id >= 0 && info.id < communityList.size()
                && !"$MORE".equals(communityList.get((int)info.id).getTag())) {
            ConvoTableCellData cell = communityList.get((int)info.id);
            menu.add(0, CONTEXT_MENU_VIEW_INFO, 0, getString(R.string.community_view_info));
            menu.setHeaderTitle(cell.getTitle());
            currentContextItem = cell;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean success = false;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        // Repeats the range check from when the menu was built and adds an identity check against
        // currentContextItem, so a list redrawn between opening the menu and picking the item does
        // nothing here.
        if (info.id >= 0 && info.id < communityList.size()) {
            ConvoTableCellData cell = communityList.get((int) info.id);
            if (cell != null && cell == currentContextItem) {
                switch (item.getItemId()) {
                    case CONTEXT_MENU_VIEW_INFO:
                        String communityHandle = cell.getTag().substring(1);   // prune off the 's' prefix
                        gotoCommunityInfo(communityHandle);
                        success = true;
                        break;
                }
            }
        }

        currentContextItem = null;
        // Items not handled here fall through to the base class.
        return (success ? true : super.onContextItemSelected(item));
    }

	private void updateDisplay(View fragRoot,
			final boolean goToLatest) {
		// Nothing is drawn when the fragment has no view.
		if (fragRoot != null) {
			ConvoTableList convoView = (ConvoTableList) fragRoot
					.findViewById(R.id.community_search_results_list);
			convoView.updateWithData(communityList,
					new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
                            app.getAnalytics().record(Analytics.AnalyticsEvent.SEARCH_VIEW_COMMUNITY_SELECT_SEARCH_RESULT, null);
							// The row's cell is taken from the adapter by position; a "$MORE" tag
							// marks the paging cell added by drawCommunityList.
							ConvoTableCellData data = (ConvoTableCellData) ((ListView) parent)
									.getAdapter().getItem(position);
                            if ("$MORE".equals(data.getTag())) {
                                // user has selected the "show more" message.
                                searchGetMoreResults();
                            }
                            else {
                                loadChatForTag(data);
                            }
						}
					}, app.getPictureMessageURL());
		}
	}

	/**
	 * Null cells or null tags are ignored; otherwise the one-character search prefix is dropped
	 * and the rest is passed on.
	 */
	private void loadChatForTag(ConvoTableCellData data) {
		if (data != null) {
			String tag = data.getTag();
			if (tag != null) {
                String communityHandle = tag.substring(1);   // strip the 's' prefix
				gotoCommunityInfo(communityHandle);
			}
		}
	}

	private void gotoCommunityInfo(String communityHandle) {
		// Views are disabled while the details request is pending and re-enabled first thing in
		// its callback, whatever the outcome.
		setViewsEnabled(false);
		app.getTextPlusAPI().getCommunityDetails(communityHandle,
                new TextPlusAPI.DataCallback<TextPlusAPI.CommunityDetails>() {
			@Override
			public void callback(TextPlusAPI.CommunityDetails data) {
				setViewsEnabled(true);
				// A null result is shown as a network error; a result whose non-empty name equals
				// its owner shows a not-found alert naming it instead of opening the about screen.
				if (data == null) {
					showNetworkErrorAlert();
				} else {
                    if (data.name != null && data.name.length() > 0 && data.name.equals(data.owner)) {
                        showAlert(R.string.community_retrieve_not_found_error_title,
                                R.string.community_retrieve_not_found_error, data.name);
                        return;
                    }

					gotoCommunityInfo(data);
				}
			}
		});
	}

	/**
	 * Opens the about screen for the fetched community, forwarding each detail field to its
	 * intent.
	 */
	private void gotoCommunityInfo(TextPlusAPI.CommunityDetails details) {
		pushActivity(BaseCommunityAboutFragment.getIntent(getActivity(), details.id, details.name, details.owner,
				details.ownerRealName, details.numMembers, details.isMember, details.description,
                                                          details.joinType, details.inviteType, details.rcvNotify, false));
	}

	/**
	 * Draws into the fragment's current view; if getView() returns null, nothing is drawn or
	 * stored.
	 */
	protected void drawCommunityList(final List<Group> communities,
                                     final boolean isSearchResults, final boolean goToLatest) {
        drawCommunityList(getView(), communities, isSearchResults, goToLatest);
	}

    private void drawCommunityList (View fragRoot,
                                    final List<Group> communities,
			                        final boolean isSearchResults, final boolean goToLatest) {
        if (fragRoot != null) {
            // Keeps a reference to the given list itself, so later page loads append into that
            // same list.
            searchResults = communities;

            communityList.clear();

            String blockedString = getResources().getString(R.string.user_message_blocked);

            for (Group model : communities) {
                String handle = app.getContacts().formatListOfHandles(model.getHandle(), true, null);
                String message = model.getMessage();

                // check if this user is blocked
                if (app.getTextPlusAPI().isMemberBlocked(model.getMemberId())) {
                    message = blockedString;
                }

                // The tag is the prefix plus the convo id, so convo id 42 gives tag "s42", and
                // "42" is what opening the community later sends to the API.
                ConvoTableCellData data = ConvoTableCellData.searchCommunityCellWithTitle(handle,
                        model.getMemberCount(), model.getPendingCount(),
                        (model.getFrom() == null ? null : model.getFrom().toUpperCase()),
                        model.getPostCount(),
                        message, model.getLastPost(),
                        COMMUNITY_SEARCH_TAG + model.getConvoId(), null);

                data.setConvoId(model.getConvoId());
                communityList.add(data);
            }

            // see if there are more search results to fetch
            if (hasMoreSearchResults()) {

                // get the number of results remaining
                int numToDisplay = Math.min(25, searchResultsTotalCount - searchResults.size());
                // The paging cell offers at most 25 more. With a total of 60 and 25 held it shows
                // 25; with 50 held it shows min(25, 10) = 10. Its "$MORE" tag is how clicks and
                // the context menu recognise it.
                communityList.add(ConvoTableCellData.messageCellWithTitle(
                        String.format(getString(R.string.page_show_next), numToDisplay, searchResultsTotalCount),
                        "$MORE"));
            }

            updateDisplay(fragRoot, goToLatest);
        }
	}
	
	/**
	 * Trimmed queries of three or more characters start a request, and shorter ones show a
	 * too-short alert. Nothing happens while a search is pending or when the input is null.
	 */
	public void search(final String searchString) {
        if (!isSearching && searchString != null) {
            final String query = searchString.trim();
            if (query.length() > 2) {
                isSearching = true;
                progressBar.setVisibility(View.VISIBLE);
                setViewsEnabled(false);

                app.getTextPlusAPI().getCommunitySearchResults(query, new TextPlusAPI.DataCallback<Pair<Integer, List<Group>>>() {
                    @Override
                    public void callback(Pair<Integer, List<Group>> searchResult) {
                        setViewsEnabled(true);
                        isSearching = false;
                        progressBar.setVisibility(View.GONE);
                        // A null result and an empty result both show the not-found alert. The
                        // stored query, total and list change only when results arrive, so the
                        // previous list otherwise stays on screen.
                        if (searchResult == null) {
                            showAlert(R.string.community_retrieve_not_found_error_title,
                                    R.string.community_retrieve_not_found_error, query);
                        } else {

                            int totalCount = searchResult.getFirst();
                            List<Group> results = searchResult.getSecond();

                            if (results.size() == 0) {
                                showAlert(R.string.community_retrieve_not_found_error_title,
                                        R.string.community_retrieve_not_found_error, query);
                            } else {
                                searchResultsQuery = query;
                                searchResultsTotalCount = totalCount;
                                drawCommunityList(results, true, true);
                            }
                        }
                    }
                });

            } else if (query.length() >= 0) {
                showAlert(R.string.community_search_too_short_title, R.string.community_search_too_short);
            }
        }
	}

    /**
     * More pages remain only after a successful search has stored a query and while fewer results
     * are held than the last reported total.
     */
    private boolean hasMoreSearchResults() {
        return (!Objects.isNullOrEmpty(searchResultsQuery) && searchResults != null &&
                searchResults.size() < searchResultsTotalCount);
    }

    private void searchGetMoreResults() {
        if (hasMoreSearchResults()) {
            // Sends the saved query with the count of results already held. Unlike search(), this
            // does not set isSearching or show the progress bar.
            setViewsEnabled(false);
            // load more results.
            app.getTextPlusAPI().getCommunitySearchResults(searchResultsQuery, searchResults.size(), new TextPlusAPI.DataCallback<Pair<Integer, List<Group>>>() {
                @Override
                public void callback(Pair<Integer, List<Group>> searchResult) {
                    setViewsEnabled(true);
                    if (searchResult == null) {
                        showNetworkErrorAlert();
                    } else {

                        int totalCount = searchResult.getFirst();
                        List<Group> results = searchResult.getSecond();

                        if (results.size() == 0) {
                            showAlert(R.string.community_retrieve_not_found_error_title,
                                    R.string.community_retrieve_not_found_error, searchResultsQuery);
                        }
                        else {
                            // New results are appended to the existing list and the total is
                            // refreshed; the whole list is then redrawn with goToLatest false.
                            searchResultsTotalCount = totalCount;
                            searchResults.addAll(results);
                            drawCommunityList(searchResults, true, false);
                        }
                    }
                }
            });
        }
    }
	
	/**
	 * Returns the home screen intent set to the community tab, passing goToLatest through.
	 */
	public static Intent getIntent(Context context, boolean goToLatest) {
		return ActivityHelper.getHomeIntent(context, ActivityHelper.HomeTabTag.COMMUNITY_TAB, goToLatest);
	}

}
