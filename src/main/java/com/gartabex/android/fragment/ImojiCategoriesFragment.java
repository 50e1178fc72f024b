/*
 * Shows the imoji SDK's generic categories in a three-column staggered grid. A new category
 * request is started on every resume, and onPause empties both the adapter and the callback's
 * stored list. The callback either fills the adapter or hides the grid and shows the empty view
 * with a no-results or no-connection message. Back presses first pop the child fragment stack that
 * the adapter is given.
 */
package com.gartabex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlavel.textplus.R;
import com.gartabex.android.adapter.CategoriesImojiAdapter;
import com.gartabex.util.Logger;

import io.imoji.sdk.ApiTask;
import io.imoji.sdk.ImojiSDK;
import io.imoji.sdk.objects.Category;
import io.imoji.sdk.response.CategoriesResponse;

import java.util.ArrayList;

/**
 * Fragment housing imoji list.
 */
public class ImojiCategoriesFragment extends BaseFragment {

    private static final String TAG = "ImojiCategoriesFragment";
    private RecyclerView gridview;
    private CategoriesImojiAdapter categoriesImojiAdapter;
    private View blankImojiView;
    private TextView errorMessageTextView;
    /**
     * Callback of the latest request, kept so onPause can clear the list it stored.
     */
    private CategoriesCallBack categoryCallback = null;

    public static Fragment getInstance() {
        return new ImojiCategoriesFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View headerView = inflater.inflate(R.layout.fragment_imoji_categories, container, false);
        bindUiElements(headerView);
        setGridView();
        return headerView;
    }

    @Override
    public void onResume() {
        // Each resume issues a fresh request, which refills the grid that onPause emptied.
        super.onResume();
        getImojiCategories();
    }

    @Override
    public void onPause() {
        super.onPause();

        // drop the loaded categories before pausing
        if (null != categoryCallback) {
            categoryCallback.clearImojis();
        }

        if (null != categoriesImojiAdapter) {
            // An empty list rather than null is given, so the grid shows nothing until the next
            // reply arrives.
            categoriesImojiAdapter.setImojiCategoryList(new ArrayList<Category>());
        }
    }

    /**
     * Method for setting up the adapter and layout manager for the grid view.
     */
    private void setGridView() {
        // The adapter receives the child fragment manager, whose back stack onBackPressed pops.
        categoriesImojiAdapter = new CategoriesImojiAdapter(getActivity(), getChildFragmentManager(), getActivity().getLayoutInflater(), gartaBexAPI.getImageLoaderService());

        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(3,
                StaggeredGridLayoutManager.VERTICAL);

        gridview.setLayoutManager(staggeredGridLayoutManager);
        gridview.setAdapter(categoriesImojiAdapter);

    }

    private void bindUiElements(View view) {
        gridview = (RecyclerView) view.findViewById(R.id.imoji_gridView);
        blankImojiView = view.findViewById(android.R.id.empty);
        errorMessageTextView = (TextView) view.findViewById(R.id.imoji_error_textview);
    }

    public boolean onBackPressed() {
        // Returns true after popping one child fragment entry. Returns false when the child stack
        // is empty, so the caller handles the back press itself.
        int count = getChildFragmentManager().getBackStackEntryCount();
        if (count != 0) {
            getChildFragmentManager().popBackStackImmediate();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Retrieves a list of category objects from imoji SDK.
     */
    private void getImojiCategories() {
        // A new callback per request replaces the previous reference, so clearImojis only affects
        // the latest one.
        categoryCallback = new CategoriesCallBack();
        ImojiSDK.getInstance()
                .createSession(getActivity())
                .getImojiCategories(Category.Classification.Generic)
                .executeAsyncTask(categoryCallback);
    }

    /**
     * Receives the category list from the imoji SDK and updates the grid.
     */
    private class CategoriesCallBack extends ApiTask.WrappedAsyncTask<CategoriesResponse> {
        /**
         * Copy of the last received category list; it becomes null after clearImojis.
         */
        private ArrayList<Category> imojiCategories;

        public ArrayList<Category> getImojiCategories() {
            return imojiCategories;
        }

        @Override
        protected void onPostExecute(CategoriesResponse categories) {
            // Replies that arrive after the fragment is detached from its activity are ignored. A
            // null response is shown as a connection error, and an empty category list shows the
            // no-cut-outs message.
            if (null != getActivity()) {
                Logger.debug(TAG, "onPostExecute " + categories);

                if (null != categories && null != getActivity()) {
                    imojiCategories = new ArrayList<>(categories.getCategories());

                    if (null != categoriesImojiAdapter) {
                        categoriesImojiAdapter.setImojiCategoryList(categories.getCategories());
                        categoriesImojiAdapter.notifyDataSetChanged();
                        if (categoriesImojiAdapter.getItemCount() == 0) {
                            gridview.setVisibility(View.GONE);
                            blankImojiView.setVisibility(View.VISIBLE);
                            errorMessageTextView.setText(getString(R.string.imoji_no_trending_cut_outs_found_message));
                        } else {
                            gridview.setVisibility(View.VISIBLE);
                            blankImojiView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    gridview.setVisibility(View.GONE);
                    blankImojiView.setVisibility(View.VISIBLE);
                    errorMessageTextView.setText(getString(R.string.imoji_no_internet_message));
                }
            }
        }

        @Override
        protected void onError(@NonNull Throwable error) {
            // Views are touched only when the error is delivered on the main thread; an error
            // delivered on another thread changes nothing.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                if (null != getActivity()) {
                    Logger.debug(TAG, "onFailure " + error);

                    gridview.setVisibility(View.GONE);
                    blankImojiView.setVisibility(View.VISIBLE);
                    errorMessageTextView.setText(getString(R.string.imoji_no_internet_message));
                }
            }
        }

        public void clearImojis() {
            imojiCategories = null;
        }
    }
}
