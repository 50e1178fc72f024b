// Stand-in for the Imoji SDK's category request options.
package io.imoji.sdk.objects;

public class CategoryFetchOptions {

    private final Category.Classification classification;

    public CategoryFetchOptions(Category.Classification classification) {
        this.classification = classification;
    }

    public Category.Classification getClassification() {
        return classification;
    }
}
