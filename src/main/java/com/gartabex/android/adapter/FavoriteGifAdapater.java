/*
 * Shows a grid of favorite GIFs, downloading each row's fixed-width downsampled GIF through the
 * shared image loader and passing taps to FavoriteGifInterface with the position and item. Each
 * bind frees the GifDrawable left in a reused view, then gives a GifLoadHandler the holder so the
 * downloaded file is decoded into that row's view. setFavoritesGifs replaces the list with a copy
 * and redraws all rows.
 */
package com.gartabex.android.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.ads4.AppInfo;
import app.elretec.ImageLoaderWrapperImpl;
import app.services.AppServices;

import com.lorlavel.textplus.R;
import com.gartabex.multimedia.ImageLoaderService;
import com.gartabex.network.responses.TrendingGifsResponse;

import java.util.ArrayList;
import java.util.List;

import com.gartabex.android.interfaces.FavoriteGifInterface;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class FavoriteGifAdapater  extends RecyclerView.Adapter<FavoriteGifAdapater.GifViewHolder> {

    private final Context context;
    private final AppServices gartaBexApi;
    private final LayoutInflater inflater;
    /**
     * Taken from the services once, in the constructor; the bind casts it to
     * ImageLoaderWrapperImpl, so it must be that type.
     */
    private final ImageLoaderService imageLoader;
    private final FavoriteGifInterface favoriteGifInterface;
    private List<TrendingGifsResponse.GifImage> favoriteGifs;
    private boolean shouldPlay;

    public FavoriteGifAdapater(Context context, AppServices gartaBexApi, FavoriteGifInterface favoriteGifInterface, List<TrendingGifsResponse.GifImage> gifImages) {
        this.context = context;
        this.gartaBexApi = gartaBexApi;
        this.favoriteGifs  = gifImages;
        this.inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        this.imageLoader = gartaBexApi.getImageLoaderService();
        this.favoriteGifInterface = favoriteGifInterface;

    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Converts pixels to dp by dividing by densityDpi / 160; at 320 dpi, 90 px gives 90 / 2 = 45
     * dp.
     */
    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return px / (metrics.densityDpi / 160f);
    }

    public void setFavoritesGifs(List<TrendingGifsResponse.GifImage> gifImageList) {
        // The list is copied, so later changes to the caller's list only reach the adapter through
        // another call here.
        this.favoriteGifs = new ArrayList<>(gifImageList);
        notifyDataSetChanged();
    }

    public void setShouldPlay(boolean shouldPlay) {
        this.shouldPlay = shouldPlay;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(GifViewHolder holder, final int position) {
        TrendingGifsResponse.GifImage gifImage = getItem(position);


        // The view's drawable must be a GifDrawable or null. Recycling it frees its native frame
        // memory before the reused view gets a new GIF; a view with no drawable yet is skipped.
        GifDrawable gifDrawable = (GifDrawable) holder.gifImageView.getDrawable();
        if(gifDrawable != null) {
            gifDrawable.recycle();
        }

        String appTag = AppInfo.TAG;
        ((ImageLoaderWrapperImpl) imageLoader).loadGifFromUrl(gifImage.getGifImages().getFixedWidthDownsampled().getUrl(), new GifLoadHandler(holder));

        holder.gifImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position passed is the one captured when the row was bound.
                favoriteGifInterface.onItemClicked(position, gifImage);
            }
        });

    }

    @Override
    public GifViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.gif_grid_item_layout, parent, false);
        return new GifViewHolder(view);
    }

    private TrendingGifsResponse.GifImage getItem(int position) {
        return favoriteGifs.get(position);
    }

    @Override
    public int getItemCount() {
        return favoriteGifs.size();
    }


    /**
     * The ViewHolder which will hold the views for reuse of the views.
     */
    public class GifViewHolder extends RecyclerView.ViewHolder {

        /**
         * Package-visible so GifLoadHandler can set the decoded drawable on it.
         */
        final GifImageView gifImageView;
        private final FrameLayout gifFrameLayout;

        public GifViewHolder(View itemView) {
            super(itemView);
            gifImageView = (GifImageView) itemView.findViewById(R.id.gif_view);
            gifFrameLayout = (FrameLayout) itemView.findViewById(R.id.gif_frameLayout);
        }
    }

}
