// Stand-in for the Imoji SDK's sticker category: its search identifier, title and preview sticker.
package io.imoji.sdk.objects;

public class Category {

    public enum Classification {
        Generic, Trending, Artist, None
    }

    private final String identifier;
    private final String title;
    private final Imoji previewImoji;
    private final Classification classification;

    public Category(String identifier, String title, Imoji previewImoji, Classification classification) {
        this.identifier = identifier;
        this.title = title;
        this.previewImoji = previewImoji;
        this.classification = classification;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getTitle() {
        return title;
    }

    public Imoji getPreviewImoji() {
        return previewImoji;
    }

    public Classification getClassification() {
        return classification;
    }
}
