package com.gartabex.android.interfaces;

/**
 * Interface to handle cases when user adds/removes imojis from favorite list
 */
public interface FavoriteImojiAdapaterInterface {

    /**
     * Receives the number of imojis currently selected.
     */
    void onUpdateSelectedCount(int selectedCount);

    void setupActionMode();
}
