/*
 * Shows trending GIFs from the Giphy service and the results of text searches in two staggered
 * two-column grids, with only one grid visible at a time. A single listener, registered in
 * onCreate and removed in onDestroy, receives every reply from the service, and the searchPending
 * flag decides whether a reply fills the search grid or the trending grid. The most recent search
 * result is kept in lastSearch and saved in the instance state. When the view is rebuilt, a saved
 * search reopens on the search grid. Tapping a GIF serializes it to JSON and opens
 * FloatingGifActivity.
 */
package com.gartabex.android.fragment;

import app.ads4.KeyboardUtils;
import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorlavel.textplus.R;
import com.gartabex.android.activity.FloatingGifActivity;
import com.gartabex.android.adapter.GifAdapter;
import com.gartabex.android.adapter.SearchGifAdapter;
import com.gartabex.android.handler.FindGifSearchHandler;
import com.gartabex.android.interfaces.FavoriteGifInterface;
import com.gartabex.android.interfaces.FindGifInterface;
import com.gartabex.android.interfaces.GifFragmentsInterface;
import com.gartabex.android.util.UIUtils;
import com.gartabex.network.responses.TrendingGifsResponse.GifImage;
import com.gartabex.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class FindGifFragment extends BaseFragment implements GifFragmentsInterface, FavoriteGifInterface {

    /**
     * Intent extra key under which onItemClicked puts the chosen GIF as a Gson JSON string.
     */
    public static final String GIF_SELECTED = "com.gartabex.android.GIF";

    public static String TAG = "FindGifFragment";

    private RecyclerView trendingGifView;

    private RecyclerView searchGifView;

    private GifAdapter trendingAdapater;

    private GifAdapter searchAdapater;

    private GifImageView poweredByGiphy;

    private SearchView searchView;

    private AutoCompleteTextView searchInputText;

    private String searchString;

    private boolean isLoading;
    private boolean loadingNextBatch = false;

    private FindGifInterface parent;

    /**
     * Items from the most recent completed search. When it is non-null and non-empty, setGridView
     * and the trending reply path keep the search grid visible instead of the trending grid.
     */
    private ArrayList<GifImage> lastSearch = null;

    private boolean isSearching = false;

    /**
     * Set by doTextSearch just before the request is sent, and cleared by the handler when the
     * next reply arrives; that reply is routed to the search grid.
     */
    private boolean searchPending = false;

    public static Fragment getInstance() {
        return new FindGifFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        // The listener is taken from the hosting activity first, then from the parent fragment. If
        // neither implements FindGifInterface, attaching fails at once, so doTextSearch can call
        // parent.onSearchInput without a null check.
        super.onAttach(activity);
        if (getActivity() instanceof FindGifInterface) {
            parent = (FindGifInterface) getActivity();
        } else if (getParentFragment() instanceof FindGifInterface) {
            parent = (FindGifInterface) getParentFragment();
        } else
            throw new ClassCastException("the parent of this fragment has to implement the findgifinterface");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration here is paired with the unregister call in onDestroy, so the handler is
        // tied to the fragment's lifetime rather than its view.
        gartaBexAPI.getGiphyService().registerGiphyListener(findGifSearchHandler);

        // A saved search is restored only when onSaveInstanceState recorded that the search grid
        // had items. setGridView then reads lastSearch when the view is created.
        if (savedInstanceState != null && savedInstanceState.getBoolean("isSearching")) {
            lastSearch = (ArrayList<GifImage>) savedInstanceState.getSerializable("lastSearch");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        gartaBexAPI.getGiphyService().unregistarGiphyListener(findGifSearchHandler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_gifs, container, false);

        // setUpActionbar creates searchInputText and bindUiElements finds the grids. setListeners,
        // setGridView and setAutoComplete all use those fields, so the first two calls must run
        // first.
        setUpActionbar();
        bindUiElements(view);
        setListeners();
        setGridView();
        setAutoComplete();
        return view;
    }

    private void setUpActionbar() {
        // Replaces the action bar title with a custom search layout. The search field belongs to
        // that action bar view, not to the fragment's own layout.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setTitle("");
        actionBar.setElevation(0);

        LayoutInflater inflater = getLayoutInflater(null);
        View customActionbar = inflater.inflate(R.layout.actionbar_search_gif, null);
        actionBar.setCustomView(customActionbar);
        actionBar.setDisplayShowCustomEnabled(true);

        searchInputText = (AutoCompleteTextView) customActionbar.findViewById(R.id.search_gif_history);
        // A threshold of 1 makes history suggestions appear after a single typed character.
        searchInputText.setThreshold(1);
    }

    private void setAutoComplete() {
        // Suggestions come from the service's search history. Picking one puts it in the field,
        // moves the cursor to the end, and searches at once without waiting for the search key.
        SearchGifAdapter searchGifAdapter = new SearchGifAdapter(getActivity(), gartaBexAPI.getGiphyService().getSearchHistory());
        searchInputText.setAdapter(searchGifAdapter);
        searchInputText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String item = searchGifAdapter.getItem(position);
                searchInputText.setText(item);
                searchInputText.setSelection(item.length());
                doTextSearch();
            }
        });

        // Tapping the field opens the suggestion list even before anything is typed.
        searchInputText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInputText.showDropDown();
            }
        });


        searchInputText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

    }

    /**
     * Creates new adapters on every call, so calling it again through resetView also empties both
     * grids. It then loads the badge image, picks the visible grid and requests trending GIFs,
     * whose reply arrives in findGifSearchHandler.
     */
    private void setGridView() {
        trendingAdapater = new GifAdapter(getActivity(), gartaBexAPI.getImageLoaderService(), this);
        searchAdapater = new GifAdapter(getActivity(), gartaBexAPI.getImageLoaderService(), this);

        trendingGifView.setAdapter(trendingAdapater);
        trendingGifView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        trendingGifView.setItemAnimator(null);
        searchGifView.setAdapter(searchAdapater);
        searchGifView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

        // Decodes the powered-by GIF off the main thread. The descriptor is closed in finally
        // whether or not decoding succeeds; a failure returns null, which leaves the badge view
        // without an image.
        AsyncTask<Void, Void, GifDrawable> task = new AsyncTask<Void, Void, GifDrawable>() {
            @Override
            protected GifDrawable doInBackground(Void... params) {
                AssetFileDescriptor fileDescriptor = null;
                try {
                    fileDescriptor = getResources().openRawResourceFd(R.raw.ic_giphy_powered);
                    return new GifDrawable(fileDescriptor);

                } catch (Exception e) {
                    Logger.error(TAG, e);
                } finally {
                    if (fileDescriptor != null) {
                        try {
                            fileDescriptor.close();
                        } catch (Exception e) {
                            Logger.error(TAG, e);
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(GifDrawable result) {
                poweredByGiphy.setImageDrawable(result);
            }
        };
        task.execute();

        // Example: a restored lastSearch of 12 items is loaded into the search adapter, the search
        // grid is shown and trending is hidden. A null or empty list shows trending.
        if (lastSearch == null || lastSearch.size() == 0) {
            KeyboardUtils.setVisibility(searchGifView, View.GONE);
            KeyboardUtils.setVisibility(trendingGifView, View.VISIBLE);
        } else {
            searchAdapater.setGifs(lastSearch);
            KeyboardUtils.setVisibility(searchGifView, View.VISIBLE);
            KeyboardUtils.setVisibility(trendingGifView, View.GONE);
        }

        gartaBexAPI.getGiphyService().getTrendingGifs();
    }

    /**
     * One callback serves both trending and search replies. The target list is chosen by whether
     * a text search is awaiting its reply, not by which request produced it.
     */
    private FindGifSearchHandler findGifSearchHandler = new FindGifSearchHandler() {
        @Override
        protected void onGifSuccessfullyLoaded(ArrayList<GifImage> response) {

            // Trending branch. The grids are switched only when no search result is stored, so a
            // trending reply does not hide restored search results. The layout's empty view is
            // shown exactly when the reply has zero items.
            if (!searchPending) {
                trendingAdapater.setGifs(response);
                trendingAdapater.notifyDataSetChanged();
                Logger.debug(TAG, "onGifSuccessfullyLoaded " + trendingAdapater.getItemCount());
                if (lastSearch == null || lastSearch.size() == 0) {
                    KeyboardUtils.setVisibility(searchGifView, View.GONE);
                    KeyboardUtils.setVisibility(trendingGifView, View.VISIBLE);
                }

                if(trendingAdapater.getItemCount() == 0) {
                    if (getView() != null) {
                        View emptyView = getView().findViewById(android.R.id.empty);
                        if (emptyView != null) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (getView() != null) {
                        View emptyView = getView().findViewById(android.R.id.empty);
                        if (emptyView != null) {
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                // Search branch. Clearing the flag first sends the next reply back to the trending
                // path. The input is emptied, the suggestion adapter is reloaded with the
                // service's current history, and the search grid replaces the trending grid.
                searchPending = false;
                lastSearch = response;


                searchInputText.setText("");
                ((SearchGifAdapter)searchInputText.getAdapter()).setSearchHistory(gartaBexAPI.getGiphyService().getSearchHistory());

                searchAdapater.setGifs(response);
                searchAdapater.notifyDataSetChanged();
                KeyboardUtils.setVisibility(searchGifView, View.VISIBLE);
                KeyboardUtils.setVisibility(trendingGifView, View.GONE);

                isSearching = true;

            }
        }
    };

    private void setListeners() {
        // Accepts the search or done action, or a hardware Enter key-down. With empty text it
        // returns false, so the key is not consumed and no request is made.
        searchInputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE) ||
                        (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    if (!TextUtils.isEmpty(searchInputText.getText())) {

                        doTextSearch();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private void doTextSearch() {
        // Also reached from a suggestion click, which does not check for empty text; the analytics
        // event below is logged only for a non-empty query. searchPending is set before searchGif
        // so that the reply is routed to the search grid.
        parent.onSearchInput();
        searchString = searchInputText.getEditableText().toString();
        KeyboardUtils.setKeyboardVisible(getActivity(), searchInputText, false);
        searchPending = true;
        gartaBexAPI.getGiphyService().searchGif(searchString);
        Logger.debug(TAG, "gartaBexAPI.getGiphyService().searchGif(" + (TextUtils.isEmpty(searchString) ? "" : searchString) + ");");

        if (!TextUtils.isEmpty(searchString)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("screenname", "gif");
            params.put("searchString", searchString);
            gartaBexAPI.getNpAnalyticsManager().getNpAnalyticsWrapper().buildLogEvent("searchGifTapped", params);
        }
    }

    private void bindUiElements(View view) {
        trendingGifView = (RecyclerView) view.findViewById(R.id.trending_grid_view);
        searchGifView = (RecyclerView) view.findViewById(R.id.search_grid_view);
        poweredByGiphy = (GifImageView) view.findViewById(R.id.powered_by_giphy);
    }

    @Override
    public void onPause() {
        super.onPause();

        int gifViewCount = trendingGifView.getChildCount();
        for (int i = 0; i < gifViewCount; i++) {
            View gridviewChild = trendingGifView.getChildAt(i);

            GifImageView gifView = (GifImageView) gridviewChild.findViewById(R.id.gif_view);
            if (gifView == null) {
                continue;
            }

            GifDrawable gif = (GifDrawable) gifView.getDrawable();
            if (gif == null) {
                continue;
            }
            if (gif.isPlaying() && gif.canPause()) {
                gif.pause();
            } else {
                gif.stop();
            }
        }

        for (int i = 0; i < gifViewCount; i++) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        int gifViewCount = trendingGifView.getChildCount();
        for (int i = 0; i < gifViewCount; i++) {
            View gridviewChild = trendingGifView.getChildAt(i);

            GifImageView gifView = (GifImageView) gridviewChild.findViewById(R.id.gif_view);
            if (gifView == null) {
                continue;
            }

            GifDrawable gif = (GifDrawable) gifView.getDrawable();
            if (gif == null) {
                continue;
            }

            if (!gif.isPlaying()) {
                gif.start();
            }

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (lastSearch != null) {
            outState.putBoolean("isSearching", searchAdapater.getItemCount() != 0);
            outState.putSerializable("lastSearch", lastSearch);
        }
    }

    @Override
    public void resetView() {
        lastSearch = null;
        setGridView();
    }

    @Override
    public void onItemClicked(int position, GifImage item) {

        // The item is looked up by position in the search adapter whenever it has items, and
        // otherwise in the trending adapter. The JSON copy is launched through the activity, so
        // the result goes to the activity's onActivityResult, not to this fragment.
        GifImage file = searchAdapater.getItemCount() == 0 ? trendingAdapater.getItem(position) : searchAdapater.getItem(position);


        Intent i = new Intent(getActivity().getApplicationContext(), FloatingGifActivity.class);
        i.putExtra(GIF_SELECTED, new Gson().toJson(file));
        getActivity().startActivityForResult(i, 1337);
    }
}
