/*
 * Shows the country list and lets the user narrow it with an action bar search; tapping a row
 * sends that country's code back to the calling activity as the result. onCreate builds the
 * adapter from two resource arrays, codes and names, and restores the search text and mode.
 * onCreateView sets up the action bar and binds the list. onCreateOptionsMenu wires the SearchView
 * so text changes filter the adapter through filterAdapter. searchQuery and isSearching are shared
 * by the query listener, the expand and collapse listener and onSaveInstanceState, so a recreated
 * screen reopens the search with the same text.
 */
package com.gartabex.android.fragment;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.NavUtils;
import androidx.core.view.MenuItemCompat;

import com.lorlavel.textplus.R;
import com.gartabex.android.activity.ApplicationSettingsActivity;
import com.gartabex.android.activity.BaseActivity;
import com.gartabex.android.adapter.CountryPickerAdapter;
import com.gartabex.util.LogHelper;
import com.gartabex.util.PhoneNumberHelper;

import app.ads4.KeyboardUtils;

public class CountryPickerFragment extends BaseFragment {

  public static String TAG = CountryPickerFragment.class.getName();

  private static final String ARG_SEARCH_QUERY = "com.gartabex.android.activity.ARG_SEARCH_QUERY";
  private static final String ARG_IS_SEARCHING = "com.gartabex.android.activity.ARG_IS_SEARCHING";

  private View viewRoot;
  private View countriesView;
  private SearchView searchView;

  private ListView countryList;
  private CountryPickerAdapter countryPickerAdapter;

  /**
   * Last text handed to filterAdapter; null after the search view collapses or before any
   * filtering.
   */
  private String searchQuery;
  /**
   * True while the search action view is expanded; set by the expand listener and restored from
   * saved state.
   */
  private boolean isSearching;

  public static CountryPickerFragment newInstance() {
    return new CountryPickerFragment();
  }
  
  /**
   * Filters the country list by the given query.
   */
  private void filterAdapter(String filter) {
    LogHelper.logDebug();
    searchQuery = filter;
    // A new CountryFilter bound to this adapter is created on every call and runs with the given
    // text.
    countryPickerAdapter.new CountryFilter().filter(filter);
  }

  private void setActionBar() {
    // Requesting the options menu here means onCreateOptionsMenu is reached only when onCreateView
    // passes the isUserMissing check.
    setHasOptionsMenu(true);

    AppCompatActivity activity = (AppCompatActivity) getActivity();

    // style and prepare the action bar
    ((BaseActivity) activity).setHomeButtonVisibility(true, true);
    ActionBar actionBar = activity.getSupportActionBar();
    LayoutInflater inflater = LayoutInflater.from(activity);
    View customView = inflater.inflate(R.layout.actionbar_custom_single_line, null);

    // apply the custom title view to the action bar
    actionBar.setCustomView(customView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT,
        Gravity.LEFT | Gravity.CENTER_VERTICAL));

    TextView customTitle = (TextView) customView.findViewById(R.id.actionbar_title);
    customTitle.setText(R.string.select_country_action_bar_text);

    actionBar.setDisplayShowCustomEnabled(true);
    actionBar.setDisplayShowTitleEnabled(false);
    actionBar.setElevation(0);

    // Tapping the custom title does up navigation to the parent activity intent resolved by
    // NavUtils.
    customTitle.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent upIntent = NavUtils.getParentActivityIntent(getActivity());
        NavUtils.navigateUpTo(getActivity(), upIntent);
      }
    });
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // With no user the adapter is never built; onCreateView also returns early in that case and
    // leaves the list unbound.
    if (isUserMissing()) {
      return;
    }

    if (savedInstanceState != null) {
      searchQuery = savedInstanceState.getString(ARG_SEARCH_QUERY);
      isSearching = savedInstanceState.getBoolean(ARG_IS_SEARCHING);
    }

    // Codes and names come from two resource arrays read in parallel; the item click handler maps
    // a name back to its code with the same two arrays.
    countryPickerAdapter = new CountryPickerAdapter(getActivity(),
        getActivity().getResources().getStringArray(R.array.country_codes),
        getActivity().getResources().getStringArray(R.array.country_names));

  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    if (getActivity() == null) {
      return;
    }

    inflater.inflate(R.menu.country_picker_menu, menu);
    SearchManager searchManager =
        (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
    MenuItem searchItem = menu.findItem(R.id.menu_search);

    searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
    searchView.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
    searchView.setSubmitButtonEnabled(false);
    searchView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_SEARCH);
    searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

    SearchView.OnQueryTextListener queryTextListener;
    queryTextListener = new SearchView.OnQueryTextListener() {
      // Per listener instance, so it starts as null each time the menu is created.
      String lastQuery;

      @Override
      public boolean onQueryTextChange(String newText) {
        filterAdapter(newText);
        // lastQuery keeps the same text from being coloured again. Empty text is skipped.
        if (!newText.equals(lastQuery) && !TextUtils.isEmpty(newText)) {
          lastQuery = newText;
          // The field shows the typed text in white; the text itself is not rewritten.
          ((TextView) searchView.findViewById(androidx.appcompat.R.id.search_src_text)).setTextColor(Color.WHITE);
        }
        return true;
      }

      @Override
      public boolean onQueryTextSubmit(String query) {
        KeyboardUtils.setKeyboardVisible(getActivity(), searchView, false);
        // Skips filtering when the submitted text equals the last text handled. For example, after
        // typing "Fr", submitting "Fr" only hides the keyboard.
        if (!query.equals(lastQuery)) {
          filterAdapter(query);
          lastQuery = query;
          ((TextView) searchView.findViewById(androidx.appcompat.R.id.search_src_text)).setTextColor(Color.WHITE);
        }
        return true;
      }
    };

    // Reopens the search on restore if there was saved text or the view was expanded. Both calls
    // run before the listeners are attached, so neither triggers filtering nor the expand
    // callback; isSearching is already restored.
    if (!TextUtils.isEmpty(searchQuery) || isSearching) {
      MenuItemCompat.expandActionView(searchItem);
      searchView.setQuery(searchQuery, false);
    }

    // Keeps the restored search field from taking focus when the menu is built.
    searchView.clearFocus();
    searchView.setOnQueryTextListener(queryTextListener);
    MenuItemCompat.setOnActionExpandListener(searchItem,
        new MenuItemCompat.OnActionExpandListener() {
          @Override
          public boolean onMenuItemActionCollapse(MenuItem item) {
            // The query listener is already attached here, so clearing the text calls
            // onQueryTextChange with "", which resets the filter and sets searchQuery to "". The
            // next line then sets it to null.
            searchView.setQuery("", false);
            isSearching = false;
            searchQuery = null;
            return true;
          }

          @Override
          public boolean onMenuItemActionExpand(MenuItem item) {
            isSearching = true;
            return true;
          }
        });

    // Because setQuery ran before the listener existed, the restored text is applied to the list
    // by calling the listener directly.
    if (!TextUtils.isEmpty(searchQuery)) {
      queryTextListener.onQueryTextChange(searchQuery);
    }

    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    viewRoot = inflater.inflate(R.layout.fragment_country_picker, container, false);

    if (isUserMissing()) {
      return viewRoot;
    }

    setActionBar();


        /*
        Find and cache views
         */
    countriesView = viewRoot.findViewById(R.id.contacts_list);

        /*
        Load the country data into the list
         */
    countryList = ((ListView) viewRoot.findViewById(com.lorlavel.textplus.R.id.list));
    countryList.setAdapter(countryPickerAdapter);
    countryList.setFastScrollEnabled(true);
    countryList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
      public void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {

        // The lookup goes by the row's text rather than its position, so it stays correct when
        // filtering has shifted rows relative to the resource arrays.
        PhoneNumberHelper.findKeyByValue(getActivity().getResources().getStringArray(R.array.country_codes),
            getActivity().getResources().getStringArray(R.array.country_names), countryPickerAdapter.getItem(position).toString());
        LogHelper.logDebug();
        Intent intent = new Intent();
        intent.putExtra(ApplicationSettingsActivity.ADDRESS_BOOK_COUNTRY_CODE_PICK_INTENT,
                PhoneNumberHelper.findKeyByValue(getActivity().getResources().getStringArray(R.array.country_codes),
                        getActivity().getResources().getStringArray(R.array.country_names), countryPickerAdapter.getItem(position).toString()));
        // The code from findKeyByValue goes back under the ApplicationSettingsActivity extra key
        // with RESULT_OK, and the hosting activity closes.
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
      }
    });

    return viewRoot;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_search: {
        Toast.makeText(getActivity(), "Search Pressed", Toast.LENGTH_SHORT).show();
        break;
      }
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Before the menu exists searchView is null, so "" is saved. On restore, empty text leaves
    // reopening the search to isSearching alone.
    String searchText =
        searchView != null && searchView.getQuery() != null ? String.valueOf(searchView.getQuery())
            : "";
    outState.putString(ARG_SEARCH_QUERY, searchText);
    outState.putBoolean(ARG_IS_SEARCHING, isSearching);
  }
}
