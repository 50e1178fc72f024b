// Stand-in for the Imoji SDK session: answers from the in-memory catalogue of ImojiSDK.
package io.imoji.sdk;

import io.imoji.sdk.objects.Category;
import io.imoji.sdk.objects.CategoryFetchOptions;
import io.imoji.sdk.objects.Imoji;
import io.imoji.sdk.response.CategoriesResponse;
import io.imoji.sdk.response.GenericApiResponse;
import io.imoji.sdk.response.ImojisResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Session {

    private final ImojiSDK sdk;

    Session(ImojiSDK sdk) {
        this.sdk = sdk;
    }

    public Session setUserDemographicsData(String gender, Double latitude, Double longitude, Date dateOfBirth) {
        return this;
    }

    public ApiTask<ImojisResponse> getFeaturedImojis() {
        return new ApiTask<>(() -> new ImojisResponse(copy(sdk.imojis)));
    }

    public ApiTask<ImojisResponse> searchImojis(String term) {
        return searchImojis(term, 0, Integer.MAX_VALUE);
    }

    /** Stickers whose identifier or category matches the term, ignoring case. */
    public ApiTask<ImojisResponse> searchImojis(String term, int offset, int count) {
        return new ApiTask<>(() -> {
            List<Imoji> found = new ArrayList<>();
            for (Imoji imoji : copy(sdk.imojis)) {
                if (term != null && (term.equalsIgnoreCase(imoji.getIdentifier()) || term.equalsIgnoreCase(imoji.getCategory()))) {
                    found.add(imoji);
                }
            }
            int from = Math.min(Math.max(offset, 0), found.size());
            return new ImojisResponse(new ArrayList<>(found.subList(from, (int) Math.min((long) from + count, found.size()))));
        });
    }

    /** Stickers whose identifier or category is one of the sentence's words, at most count of them. */
    public ApiTask<ImojisResponse> searchImojisWithSentence(String sentence, int count) {
        return new ApiTask<>(() -> {
            List<String> words = java.util.Arrays.asList(sentence.toLowerCase(java.util.Locale.ROOT).split("\\W+"));
            List<Imoji> found = new ArrayList<>();
            for (Imoji imoji : copy(sdk.imojis)) {
                if (found.size() < count && (words.contains(String.valueOf(imoji.getIdentifier()).toLowerCase(java.util.Locale.ROOT))
                        || words.contains(String.valueOf(imoji.getCategory()).toLowerCase(java.util.Locale.ROOT)))) {
                    found.add(imoji);
                }
            }
            return new ImojisResponse(found);
        });
    }

    public ApiTask<ImojisResponse> fetchImojisByIdentifiers(List<String> identifiers) {
        return new ApiTask<>(() -> {
            List<Imoji> found = new ArrayList<>();
            for (Imoji imoji : copy(sdk.imojis)) {
                if (identifiers.contains(imoji.getIdentifier())) {
                    found.add(imoji);
                }
            }
            return new ImojisResponse(found);
        });
    }

    public ApiTask<CategoriesResponse> getImojiCategories(Category.Classification classification) {
        return new ApiTask<>(() -> {
            List<Category> found = new ArrayList<>();
            synchronized (sdk) {
                for (Category category : sdk.categories) {
                    if (category.getClassification() == classification) {
                        found.add(category);
                    }
                }
            }
            return new CategoriesResponse(found);
        });
    }

    public ApiTask<CategoriesResponse> getImojiCategories(CategoryFetchOptions options) {
        return getImojiCategories(options.getClassification());
    }

    public ApiTask<GenericApiResponse> markImojiUsage(String identifier, String originIdentifier) {
        return new ApiTask<>(GenericApiResponse::new);
    }

    private List<Imoji> copy(List<Imoji> list) {
        synchronized (sdk) {
            return new ArrayList<>(list);
        }
    }
}
