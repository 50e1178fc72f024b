package com.gartabex.android.interfaces;

/**
 * The host of the GIF and sticker search grids: hears that the user started typing a search.
 */
public interface FindGifInterface {

    void onSearchInput();
}
