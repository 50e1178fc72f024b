/*
 * Hosts a two-tab search screen, people and communities, with one shared search box. onCreate
 * picks a layout, builds the tabs from fragment classes the app supplies and selects the tab named
 * by an intent extra. It wires the box so that the editor search action, a typed newline, the
 * enter key or the hardware search key all call search(), which hides the keyboard and hands the
 * query to the current fragment matching the selected tab. Tab changes swap the settings and
 * featured menu items and, on older layouts, the search hint. The tab index is saved and restored
 * across recreation.
 */
package com.lorlavel.tplib.view.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lorlavel.tplib.BaseApp;
import com.lorlavel.textplus.R;
import com.lorlavel.tplib.analytics.Analytics;
import com.lorlavel.tplib.util.UIUtils;
import com.lorlavel.tplib.view.BaseActivity;
import com.lorlavel.tplib.widget.TabsAdapter;

public abstract class BaseSearchTabActivity extends BaseActivity {
	/**
	 * Created in onCreate before setupTabs and checkExtras, which both use it.
	 */
	private TabsAdapter mTabsAdapter;
	private EditText searchBox;
	
	private static final String INTENT_SET_TAB = "setTab";
	
	/**
	 * Each tab's tag serves as both its TabsAdapter tag and its label, and is the value stored in
	 * the setTab intent extra.
	 */
	public static enum SearchTab {
		PEOPLE_TAB ("People"),
		COMMUNITY_TAB ("Communities");
		
		private final String tag;
		
		SearchTab (String tag) {
			this.tag = tag;
		}
		
		public String getTag() {
			return tag;
		}
		
		/**
		 * Linear scan over both values; a null or unknown tag gives false here and null from
		 * findByValue.
		 */
		public static boolean contains(String tag) {
			for (SearchTab t : SearchTab.values()) {
				if (t.getTag().equals(tag)) {
					return true;
				}
			}
			return false;
		}
		
		public static SearchTab findByValue(String tag) {
			for (SearchTab t : SearchTab.values()) {
				if (t.getTag().equals(tag)) {
					return t;
				}
			}
			return null;
		}
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.search_menu_items, menu);

        // Settings and featured are both set up as action-bar items; onPrepareOptionsMenu decides
        // which one shows.
        getActivityHelper().setupMenuItemForActionBar(menu.findItem(R.id.menu_settings));
        getActivityHelper().setupMenuItemForActionBar(menu.findItem(R.id.menu_featured));

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // On honeycomb layouts the menu shows settings only for the people tab and featured for
        // any other tab. Tab changes call invalidateOptionsMenu so this runs again.
        if (UIUtils.isHoneycomb()) {
            if (SearchTab.PEOPLE_TAB.getTag().equals(mTabsAdapter.getCurrentTabTag())) {
                menu.findItem(R.id.menu_settings).setVisible(true);
                menu.findItem(R.id.menu_featured).setVisible(false);
            }
            else {
                menu.findItem(R.id.menu_settings).setVisible(false);
                menu.findItem(R.id.menu_featured).setVisible(true);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menu_settings) {
            // Settings acts only when the current fragment is the people search fragment, and
            // featured opens the app's featured communities screen. Both still fall through to the
            // base class.
            Fragment frag = mTabsAdapter.getCurrentFragment();
            if (frag instanceof BasePeopleSearchFragment) {
                ((BasePeopleSearchFragment)frag).toggleSettings();
            }
        }
        else if (item.getItemId() == R.id.menu_featured) {
            pushActivity(app.getFeaturedCommunitiesActivityClass());
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        // The hardware search key passes the box text untrimmed, unlike the other search triggers.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            search(searchBox.getText().toString());
            return true;
        }
        return super.onKeyDown(keyCode, msg);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Honeycomb uses its own layout; older versions set up the action bar through the helper.
		if (UIUtils.isHoneycomb()) {
            setContentView(R.layout.search_tab_honeycomb);
		} else {
            setContentView(R.layout.search_tab);
            getActivityHelper().setupActionBar(getTitle(), 0);
		}
		
		ViewPager  pager = (ViewPager)findViewById(R.id.pager);
		mTabsAdapter = TabsAdapter.newInstance(this, pager);
		
		// Tabs are added before checkExtras tries to select one by tag.
		setupTabs();
		checkExtras(getIntent().getExtras());
		
		searchBox = (EditText)findViewById(R.id.search_box);
        searchBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent me) {
                searchBox.requestFocusFromTouch();

                String currentTabTag = mTabsAdapter.getCurrentTabTag();

                // On touch-down, an analytics event is recorded for each current fragment matching
                // the selected tab. Returning false leaves the touch to normal EditText handling.
                if (me.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    for (Fragment frag : app.getCurrentFragments()) {
                        if ((frag instanceof BasePeopleSearchFragment) && (SearchTab.PEOPLE_TAB.getTag().equals(currentTabTag))) {
                            app.getAnalytics().record(Analytics.AnalyticsEvent.SEARCH_VIEW_PEOPLE_SEARCH_TEXTFIELD_SELECTED, null);
                        }
                        else if ((frag instanceof BaseCommunitySearchFragment) && (SearchTab.COMMUNITY_TAB.getTag().equals(currentTabTag))) {
                            app.getAnalytics().record(Analytics.AnalyticsEvent.SEARCH_VIEW_COMMUNITY_SEARCH_TEXTFIELD_SELECTED, null);
                        }
                    }
                }

                return false;
			}
		});
		searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String text = v.getText().toString();
					search(text.trim());
					return true;
				}
				return false;
			}
		});
		searchBox.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String text = s.toString();
				// Text ending in a newline also triggers a search, with the newline removed by
				// trim; the newline itself stays in the box.
				if (text.endsWith("\n")) {
					search(text.trim());
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		searchBox.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {

				// If the event is a key-down event on the "enter" button
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					search(((EditText) v).getText().toString().trim());
					return true;
				}
				return false;
            }
		});
	}
	
	@Override
	protected void onPostCreate(Bundle icicle) {
		super.onPostCreate(icicle);
		getActivityHelper().setupTabActivity();

		// Swap the visible menu items and the search hint when the tab changes
		mTabsAdapter.setTabSelectionListener(new TabsAdapter.OnTabSelectionChanged() {

			@Override
			public void onTabSelectionChanged(int position, boolean clicked) {
				// Honeycomb rebuilds the menu through onPrepareOptionsMenu. Older layouts toggle
				// the action-bar views by id and update the hint, and do nothing if either view is
				// missing.
				if (UIUtils.isHoneycomb()) {
					invalidateOptionsMenu();
				} else {
					View searchSettings = findViewById(R.id.menu_settings);
					View featured = findViewById(R.id.menu_featured);

					if (searchSettings != null && featured != null) {
                        if (SearchTab.PEOPLE_TAB.getTag().equals(mTabsAdapter.getTabTagAt(position))) {
                            app.getAnalytics().record(Analytics.AnalyticsEvent.SEARCH_VIEW_PEOPLE_SEARCH, null);
                            searchBox.setHint(R.string.search_hint_people);
                            searchSettings.setVisibility(View.VISIBLE);
                            featured.setVisibility(View.GONE);
                        }
                        else if (SearchTab.COMMUNITY_TAB.getTag().equals(mTabsAdapter.getTabTagAt(position))) {
                            app.getAnalytics().record(Analytics.AnalyticsEvent.SEARCH_VIEW_COMMUNITY_SEARCH, null);
                            searchBox.setHint(R.string.search_hint_communities);
                            searchSettings.setVisibility(View.GONE);
                            featured.setVisibility(View.VISIBLE);
                        }
					}
				}
			}
			
		}, true);
	}
	
	/**
	 * Each tab's fragment class comes from the app, so subclasses choose the concrete people and
	 * community search fragments.
	 */
	private void setupTabs() {
		mTabsAdapter.addTab(SearchTab.PEOPLE_TAB.getTag(),
                            SearchTab.PEOPLE_TAB.getTag(),
                            R.drawable.ic_tab_people,
                            app.getPeopleSearchFragmentClass(),
                            null);
		mTabsAdapter.addTab(SearchTab.COMMUNITY_TAB.getTag(),
				            SearchTab.COMMUNITY_TAB.getTag(),
				            R.drawable.ic_tab_communities,
				app.getCommunitySearchFragmentClass(),
				null);
	}

	private void checkExtras(Bundle extras) {
		if (extras != null) {
			String tag = extras.getString(INTENT_SET_TAB);
			// Selects the tab named by the setTab extra that getIntent writes; a missing or
			// unknown tag leaves the tab selection unchanged.
			if (tag != null && SearchTab.contains(tag)) {
				mTabsAdapter.setCurrentTabByTag(tag);
			}
		}
	}

	private void search(String query) {
        setSoftKeyboardVisible(this.searchBox, false);
        String currentTabTag = mTabsAdapter.getCurrentTabTag();

        // Every current fragment is checked. Each one matching both its type and the selected tab
        // records an analytics event and receives the query, and with no match the query is
        // dropped.
        for (Fragment frag : app.getCurrentFragments()) {
            if ((frag instanceof BasePeopleSearchFragment) && (SearchTab.PEOPLE_TAB.getTag().equals(currentTabTag))) {
                app.getAnalytics().record(Analytics.AnalyticsEvent.SEARCH_VIEW_PEOPLE_SEARCH_PERFORMED, null);
                ((BasePeopleSearchFragment)frag).search(query);
            }
            else if ((frag instanceof BaseCommunitySearchFragment) && (SearchTab.COMMUNITY_TAB.getTag().equals(currentTabTag))) {
                app.getAnalytics().record(Analytics.AnalyticsEvent.SEARCH_VIEW_COMMUNITY_SEARCH_PERFORMED, null);
                ((BaseCommunitySearchFragment)frag).search(query);
            }
        }
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The tab index saved under "currentTab" in onSaveInstanceState is selected again; getInt
		// yields 0 if the key is absent.
		int actionBarTabIndex = savedInstanceState.getInt("currentTab");
		mTabsAdapter.setCurrentTab(actionBarTabIndex);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		int currentTab = mTabsAdapter.getCurrentTabIndex();
		outState.putInt("currentTab", currentTab);
	}

	public static Intent getIntent(Context context, SearchTab tag) {
		// The activity class comes from the application, so its concrete subclass is the one
		// launched; a null tab adds no extra.
		Intent i = new Intent(context, BaseApp.getBaseApplication().getSearchTabActivityClass());
		if (tag != null) {
			i.putExtra(INTENT_SET_TAB, tag.getTag());
		}
		return i;
	}
}
