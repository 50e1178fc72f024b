package com.gartabex.android.view;

import java.io.Serializable;

/**
 * One entry of the attachment menu's grid: its title, icon and the id handed back when tapped.
 * Serializable, as the menu passes its pages to the grid fragments in their arguments.
 */
public class MultiMediaGridItem implements Serializable {

    private final String title;
    private final int resourceId;
    private final int itemId;

    public MultiMediaGridItem(String title, int resourceId, int itemId) {
        this.title = title;
        this.resourceId = resourceId;
        this.itemId = itemId;
    }

    public String getTitle() {
        return title;
    }

    public int getResrouceId() {
        return resourceId;
    }

    public int getItemId() {
        return itemId;
    }
}
