package com.gartabex.android.interfaces;

import com.gartabex.network.responses.TrendingGifsResponse;

/**
 * Hears a tap on a GIF of the trending, search or favorite grid.
 */
public interface FavoriteGifInterface {

    void onItemClicked(int position, TrendingGifsResponse.GifImage gifImage);
}
