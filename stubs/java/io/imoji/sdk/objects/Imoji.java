// Stand-in for the Imoji SDK's sticker: an identifier, the category it is filed under and the URL
// of its picture.
package io.imoji.sdk.objects;

import android.net.Uri;

public class Imoji {

    private final String identifier;
    private final String category;
    private final String url;

    public Imoji(String identifier, String category, String url) {
        this.identifier = identifier;
        this.category = category;
        this.url = url;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getCategory() {
        return category;
    }

    public boolean supportsAnimation() {
        return false;
    }

    public Uri getStandardFullSizeUri() {
        return Uri.parse(url);
    }

    public Uri getStandardFullSizeUri(boolean animated) {
        return Uri.parse(url);
    }

    public Uri getStandardThumbnailUri(boolean animated) {
        return Uri.parse(url);
    }
}
