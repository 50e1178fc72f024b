package com.gartabex.android.interfaces;

import androidx.appcompat.view.ActionMode;

/**
 * Interface communication with favorite imoji view
 */
public interface FavoriteImojiInterface {

    /**
     * Exposes the current support-library ActionMode of the favorite imoji view.
     */
    ActionMode getActionMode();

    void setActionMode(ActionMode actionMode);
}
