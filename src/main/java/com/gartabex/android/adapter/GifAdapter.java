/*
 * Shows a grid of GIFs taken from a trending-GIF response list. Each bind sets a minimum height
 * from the downsampled rendition, tags the image view with that rendition's URL, asks the image
 * loader for the file and decodes it in a GifDecodeTask off the main thread. The loader callback
 * and the decode task both compare the view's current tag with the URL they started for, so
 * results for a recycled view that now shows another GIF are dropped. Taps go to
 * FavoriteGifInterface with the bound position and item.
 */
package com.gartabex.android.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorlavel.textplus.R;
import com.gartabex.multimedia.ImageLoaderService;
import com.gartabex.network.responses.TrendingGifsResponse;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import com.gartabex.android.interfaces.FavoriteGifInterface;
import callbacks.GifLoadCallback;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import app.elretec.ImageLoaderWrapperImpl;

public class GifAdapter extends RecyclerView.Adapter<GifAdapter.GifViewHolder> {

    private final Context context;
    private final ImageLoaderService imageLoader;
    private final LayoutInflater inflater;
    private final FavoriteGifInterface favoriteGifInterface;
    private boolean shouldPlay = true;
    /**
     * addGifs appends to this list; setGifs replaces it with the caller's own list object.
     */
    private ArrayList<TrendingGifsResponse.GifImage> gifs;

    public GifAdapter(Context context, ImageLoaderService imageLoader,
                      FavoriteGifInterface favoriteGifInterface) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.favoriteGifInterface = favoriteGifInterface;
        gifs = new ArrayList<>();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Divides by the density scale relative to 160 dpi; at 320 dpi the factor is 2, so 100 px
     * gives 50 dp.
     */
    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return px / (metrics.densityDpi / 160f);
    }

    /**
     * Appends to the current list, so results accumulate until resetAdapter or setGifs replaces
     * it.
     */
    public void addGifs(ArrayList<TrendingGifsResponse.GifImage> gifImages) {
        gifs.addAll(gifImages);
        notifyDataSetChanged();
    }

    public TrendingGifsResponse.GifImage getItem(int position) {
        if (gifs != null && position >= 0 && position < gifs.size()) {
            return gifs.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void resetAdapter() {
        gifs = new ArrayList<TrendingGifsResponse.GifImage>();
        notifyDataSetChanged();
    }

    /**
     * A null list makes getItemCount throw.
     */
    public void setGifs(ArrayList<TrendingGifsResponse.GifImage> giphyGifs) {
        this.gifs = giphyGifs;
        notifyDataSetChanged();
    }

    public void setShouldPlay(boolean play) {
        shouldPlay = play;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final GifViewHolder holder, final int position) {

        final TrendingGifsResponse.GifImage gifImage = getItem(position);

        // getItem returns null only outside the list; positions handed to binding lie inside it.
        final String gifUrl = gifImage.getGifImages().getFixedWidthDownsampled().getUrl();
        try {
            // The rendition height is scaled by screen density; for density 2.0 and height "100"
            // the minimum height is 200 px. A non-numeric height leaves the minimum height
            // unchanged.
            int height = (int) (holder.gifImageView.getResources().getDisplayMetrics().density
                    * Integer.parseInt(gifImage.getGifImages().getFixedWidthDownsampled().getHeight()));
            holder.gifImageView.setMinimumHeight(height);
        } catch (NumberFormatException ex) {
        }

        // The tag is set on every bind, even for an empty URL, so pending callbacks for the view's
        // previous GIF see a mismatch and are ignored.
        holder.gifImageView.setTag(R.id.gif_view, gifUrl);
        if (!TextUtils.isEmpty(gifUrl)) {

            ((ImageLoaderWrapperImpl) this.imageLoader).loadGifFromUrl(gifUrl, new GifLoadCallback() {
                @Override
                public final void onSuccess(File giff) {
                    // A recycled view may now be tagged with another URL; then this file is not
                    // decoded into it.
                    if (!gifUrl.equals(holder.gifImageView.getTag(R.id.gif_view))) {
                        return;
                    }
                    new GifDecodeTask(holder.gifImageView).execute(giff);
                }

                @Override
                public final void onFailure() {
                    if (!gifUrl.equals(holder.gifImageView.getTag(R.id.gif_view))) {
                        return;
                    }
                    // The view stays hidden until a later decode for it succeeds, since only
                    // GifDecodeTask makes it visible again.
                    holder.gifImageView.setVisibility(View.GONE);
                }
            });
        }

        holder.gifImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Uses the position and item captured at bind time.
                favoriteGifInterface.onItemClicked(position, gifImage);
            }
        });
    }

    @Override
    public GifViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = inflater.inflate(R.layout.gif_grid_item_layout, parent, false);
        return new GifViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return gifs.size();
    }

    public class GifViewHolder extends RecyclerView.ViewHolder {

        private final FrameLayout gifFrameLayout;
        private final GifImageView gifImageView;

        public GifViewHolder(View view) {
            super(view);
            gifImageView = (GifImageView) view.findViewById(R.id.gif_view);
            gifFrameLayout = (FrameLayout) view.findViewById(R.id.gif_frameLayout);
        }
    }

    /**
     * Decodes a downloaded GIF file off the main thread and shows it in the given view.
     */
    public final class GifDecodeTask extends AsyncTask<File, Integer, GifDrawable> {

        public final ImageView imageView;
        /**
         * The URL tag is captured when the task is created and checked again when decoding
         * finishes.
         */
        private final Object boundUrl;

        public GifDecodeTask(ImageView imageView) {
            this.imageView = imageView;
            this.boundUrl = imageView.getTag(R.id.gif_view);
        }

        @Override
        public final GifDrawable doInBackground(
                File... give) {
            try {
                // Only the first file passed to execute is decoded.
                return new GifDrawable(give[0]);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
            }
            return null;
        }

        @Override
        public final void onPostExecute(GifDrawable result) {
            // With no captured tag the result is always applied.
            if (boundUrl != null && !boundUrl.equals(imageView.getTag(R.id.gif_view))) {
                return;
            }
            imageView.setVisibility(View.VISIBLE);
            // A null result from a failed decode clears the image but still leaves the view
            // visible.
            imageView.setImageDrawable(result);
        }
    }

}
