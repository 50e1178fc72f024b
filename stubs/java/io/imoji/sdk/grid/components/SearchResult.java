// Stand-in for the Imoji SDK widget's search result: a sticker or a category.
package io.imoji.sdk.grid.components;

import android.net.Uri;

import io.imoji.sdk.objects.Category;
import io.imoji.sdk.objects.Imoji;

public class SearchResult {

    private final Imoji imoji;
    private final Category category;

    public SearchResult(Imoji imoji) {
        this.imoji = imoji;
        this.category = null;
    }

    public SearchResult(Category category) {
        this.imoji = category.getPreviewImoji();
        this.category = category;
    }

    public Imoji getImoji() {
        return imoji;
    }

    public Category getCategory() {
        return category;
    }

    public boolean isCategory() {
        return category != null;
    }

    public String getTitle() {
        return category != null ? category.getTitle() : null;
    }

    public Uri getThumbnailUri(WidgetDisplayOptions options) {
        return imoji != null ? imoji.getStandardThumbnailUri(false) : null;
    }
}
