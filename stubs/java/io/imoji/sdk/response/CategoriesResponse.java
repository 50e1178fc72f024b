// Stand-in for the Imoji SDK's list of sticker categories.
package io.imoji.sdk.response;

import io.imoji.sdk.objects.Category;

import java.util.List;

public class CategoriesResponse extends ApiResponse {

    private final List<Category> categories;

    public CategoriesResponse(List<Category> categories) {
        this.categories = categories;
    }

    public List<Category> getCategories() {
        return categories;
    }
}
