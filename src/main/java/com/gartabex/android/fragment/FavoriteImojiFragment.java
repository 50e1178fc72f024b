/*
 * Shows the user's favorite imojis in a three-column grid and lets several be selected and
 * deleted. Each time the page becomes visible, an AsyncTask reads the favorite map from
 * ImojiService in the background. On the UI thread an empty map shows the empty view; otherwise
 * the map's keys are sent to the Imoji SDK, whose fetched Imoji objects fill the adapter, while a
 * failure shows a no-internet message. The adapter starts selection through setupActionMode and
 * reports counts through onUpdateSelectedCount. The active action mode is stored on a host
 * resolved in onAttach, and deleting selected items reloads the list once the service reports
 * completion.
 */
package com.gartabex.android.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlavel.textplus.R;
import com.gartabex.android.adapter.FavoriteImojiAdapter;
import com.gartabex.android.interfaces.FavoriteImojiAdapaterInterface;
import com.gartabex.android.interfaces.FavoriteImojiInterface;
import com.gartabex.multimedia.ImojiService;
import com.gartabex.util.Logger;

import io.imoji.sdk.ApiTask;
import io.imoji.sdk.ImojiSDK;
import io.imoji.sdk.objects.Imoji;
import io.imoji.sdk.response.ImojisResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FavoriteImojiFragment extends BaseFragment implements FavoriteImojiAdapaterInterface {

    public static final String TAG = FavoriteImojiFragment.class.getSimpleName();
    private RecyclerView gridview;

    /**
     * Last non-empty favorite map loaded; its keys are the imoji identifiers passed to the SDK
     * fetch.
     */
    public HashMap<String, String> originalFavoriteImojis;

    private FavoriteImojiAdapter favoriteImojiAdapter;

    /**
     * Holder of the current action mode, resolved in onAttach; it stays null if neither the
     * activity nor the parent fragment implements the interface.
     */
    private FavoriteImojiInterface parent;

    private TextView countOfSelected;

    private TextView errorMessageTextView;

    private View blankImojiView;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The activity is checked first, so it wins if both it and the parent fragment implement
        // the interface.
        if (getActivity() instanceof FavoriteImojiInterface) {
            parent = (FavoriteImojiInterface) getActivity();
        } else if (getParentFragment() instanceof FavoriteImojiInterface) {
            parent = (FavoriteImojiInterface) getParentFragment();
        }
    }

    public static Fragment getInstance() {
        return new FavoriteImojiFragment();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A fresh load starts each time the page becomes visible, not only on creation.
        if (isVisibleToUser) {
            new DatabaseFavoriteImojies().execute();
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorite_imoji, container, false);

        bindUiElements(view);
        setGridView();
        return view;
    }


    private void setGridView() {
        // The adapter receives both the host and this fragment, giving it the action mode holder
        // and the selection callbacks. parent is already resolved here because onAttach runs
        // before onCreateView.
        favoriteImojiAdapter = new FavoriteImojiAdapter(getActivity(), parent, this, getActivity().getLayoutInflater(), gartaBexAPI.getImageLoaderService());
        gridview.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        gridview.setAdapter(favoriteImojiAdapter);

    }

    /**
     * Returns false so the back press is not consumed here.
     */
    public boolean onBackPressed() {
        return false;
    }


    private void bindUiElements(View view) {
        gridview = (RecyclerView) view.findViewById(R.id.imoji_favorite_gridView);
        blankImojiView = view.findViewById(android.R.id.empty);
        errorMessageTextView = (TextView) view.findViewById(R.id.imoji_error_textview);
    }


    @Override
    public void setupActionMode() {
        // The new action mode is stored on the host first, because the custom view below is set
        // through parent.getActionMode().
        parent.setActionMode(((AppCompatActivity) getActivity()).startSupportActionMode(mActionModeCallback));

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.actionbar_actionmode_favorites_imoji, null);

        countOfSelected = (TextView) customView.findViewById(R.id.selected_count);
        parent.getActionMode().setCustomView(customView);
        // The counter starts from the adapter's current selection count.
        countOfSelected.setText(String.valueOf(favoriteImojiAdapter.getSelectedCount()));
    }

    @Override
    public void onUpdateSelectedCount(int count) {
        // Depends on setupActionMode having created countOfSelected.
        countOfSelected.setText(String.valueOf(count));
    }

    private class DatabaseFavoriteImojies extends AsyncTask<Void, Void, HashMap<String, String>> {

        @Override
        protected HashMap<String, String> doInBackground(Void... params) {
            Logger.debug(TAG, "doInBackground");
            return gartaBexAPI.getImojiService().getFavoriteImojies();
        }


        @Override
        protected void onPostExecute(HashMap<String, String> favoriteImojiMap) {
            Logger.debug(TAG, "onPostExecute");

            if (favoriteImojiMap.isEmpty()) {
                blankImojiView.setVisibility(View.VISIBLE);
                gridview.setVisibility(View.GONE);
                // getString needs an attached fragment, hence the check before setting the
                // message.
                if (getActivity() != null) {
                    errorMessageTextView.setText(getString(R.string.imoji_no_favorites_cut_outs_found_message));

                }
            } else {
                blankImojiView.setVisibility(View.GONE);
                gridview.setVisibility(View.VISIBLE);
                // The map is kept even if the fragment has detached and the fetch below is
                // skipped.
                originalFavoriteImojis = favoriteImojiMap;
                if (getActivity() == null) {
                    return;
                }

                // Identifiers come from a HashMap key set, so their order is unspecified.
                ImojiSDK.getInstance().createSession(getActivity())
                        .fetchImojisByIdentifiers(new ArrayList<>(originalFavoriteImojis.keySet()))
                        .executeAsyncTask(new ApiTask.WrappedAsyncTask<ImojisResponse>() {

                            @Override
                            protected void onPostExecute(final ImojisResponse imojisResponse) {
                                Logger.debug(TAG, "onSuccess " + imojisResponse);
                                if (getActivity() != null) {
                                    // Results are posted to the UI thread; the activity is checked
                                    // again inside run() because the fragment may detach before it
                                    // runs.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (imojisResponse != null && getActivity() != null) {

                                                favoriteImojiAdapter.setImojiList(imojisResponse.getImojis());
                                                favoriteImojiAdapter.notifyDataSetChanged();
                                                // A fetch that returns no imojis falls back to the
                                                // empty view with the no-trending message.
                                                if (favoriteImojiAdapter.getItemCount() == 0) {
                                                    gridview.setVisibility(View.GONE);
                                                    blankImojiView.setVisibility(View.VISIBLE);
                                                    errorMessageTextView.setText(getString(R.string.imoji_no_trending_cut_outs_found_message));
                                                } else {
                                                    gridview.setVisibility(View.VISIBLE);
                                                    blankImojiView.setVisibility(View.GONE);
                                                }
                                            }
                                        }
                                    });
                                }
                            }

                            @Override
                            protected void onError(@NonNull Throwable t) {
                                Logger.debug(TAG, "onFailure " + t);
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Any fetch failure hides the grid and shows the
                                            // no-internet message.
                                            gridview.setVisibility(View.GONE);
                                            blankImojiView.setVisibility(View.VISIBLE);
                                            errorMessageTextView.setText(getString(R.string.imoji_no_internet_message));

                                        }
                                    });
                                }
                            }
                        });
            }

        }
    }

    /**
     * Callback for the selection action mode; delete is the one menu action it handles.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            actionMode.getMenuInflater().inflate(R.menu.favorite_imoji_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // Returns false because the menu needs no update after creation.
            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode actionMode, MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.action_delete:
                    // With nothing selected, delete does nothing and the action mode stays open,
                    // though the click still counts as handled.
                    if (favoriteImojiAdapter.getSelectedCount() > 0) {
                        List<String> imojisId = new ArrayList<>();
                        for (Imoji imoji : favoriteImojiAdapter.getSelectedImojis()) {
                            imojisId.add(imoji.getIdentifier());
                        }
                        // Deletion completes through the callback, which reloads the favorites;
                        // the action mode is finished right away without waiting for it.
                        gartaBexAPI.getImojiService().deleteFavoriteImojis(imojisId, new ImojiService.DeleteImojiCallback() {
                            @Override
                            public void onImojisDeleted() {
                                new DatabaseFavoriteImojies().execute();
                            }
                        });
                        actionMode.finish();

                    }
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // Ending the mode clears the host's reference, leaves selection mode in the adapter,
            // clears every selection and redraws the grid.
            parent.setActionMode(null);
            favoriteImojiAdapter.setActionMode(false);
            favoriteImojiAdapter.unSelectElements();
            favoriteImojiAdapter.notifyDataSetChanged();
        }
    };


}
