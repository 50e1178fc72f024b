/*
 * Shows the saved favourite GIFs in a two-column staggered grid, with an empty-state view when
 * there are none. The adapter starts empty in onCreateView. It is filled from the Giphy service's
 * favourites in onResume and in refreshFavoriteGifs, and each of these also shows or hides the
 * empty view. Tapping a GIF serialises it to JSON and opens FloatingGifActivity through the
 * hosting activity.
 */
package com.gartabex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.lorlavel.textplus.R;
import com.gartabex.android.adapter.FavoriteGifAdapater;
import com.gartabex.android.fragment.BaseFragment;
import com.gartabex.android.interfaces.FavoriteGifInterface;
import com.gartabex.network.responses.TrendingGifsResponse;

import java.util.ArrayList;
import java.util.List;

public class FavoriteGifFragment extends BaseFragment implements FavoriteGifInterface {

    /**
     * Intent extra key that carries the tapped GIF as JSON; FloatingGifActivity reads it with the
     * same constant.
     */
    public static final String GIF_SELECTED = "com.gartabex.android.GIF";

    private List<TrendingGifsResponse.GifImage> favoriteGifs;

    private RecyclerView gridView;
    private FavoriteGifAdapater favoriteGifsAdapter;
    private View emptyView;

    public static Fragment getInstance(){
        return new FavoriteGifFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorites_gifs, container, false);
        bindUiElements(view);
        setListeners();
        // bindUiElements must run first so setGridView has the RecyclerView, and the adapter
        // created there is the one onResume fills later.
        setGridView();
        return view;
    }

    private void bindUiElements(View view){
        gridView = (RecyclerView) view.findViewById(R.id.favorites_recycler_view);
        emptyView = view.findViewById(android.R.id.empty);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on each resume, so favourites added or removed on the preview screen show up
        // when returning here.
        favoriteGifs = gartaBexAPI.getGiphyService().getFavoriteGifs();
        favoriteGifsAdapter.setFavoritesGifs(favoriteGifs);

        if (favoriteGifsAdapter.getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void setGridView(){

        favoriteGifsAdapter = new FavoriteGifAdapater(getActivity(), gartaBexAPI, this, new ArrayList<TrendingGifsResponse.GifImage>());
        gridView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        gridView.setAdapter(favoriteGifsAdapter);
        favoriteGifsAdapter.notifyDataSetChanged();

    }

    private void setListeners(){
    }

    /**
     * Repeats the reload done in onResume, including the empty-view toggle, without waiting for
     * the fragment to resume.
     */
    public void refreshFavoriteGifs() {
        favoriteGifsAdapter.setFavoritesGifs(gartaBexAPI.getGiphyService().getFavoriteGifs());

        if (favoriteGifsAdapter.getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClicked(int position, TrendingGifsResponse.GifImage gifImage) {
        Intent gifIntent = new Intent(getActivity().getApplicationContext(), FloatingGifActivity.class);
        gifIntent.putExtra(GIF_SELECTED, new Gson().toJson(gifImage));
        // The activity starts the preview, so the result with request code 1337 goes to the
        // activity's onActivityResult, not to this fragment's.
        getActivity().startActivityForResult(gifIntent, 1337);
    }
}
