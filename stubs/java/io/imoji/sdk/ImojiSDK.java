// Stand-in for the Imoji sticker SDK's entry point. The sticker service is gone: the catalogue is
// held in memory and starts empty.
package io.imoji.sdk;

import android.content.Context;

import io.imoji.sdk.objects.Category;
import io.imoji.sdk.objects.Imoji;

import java.util.ArrayList;
import java.util.List;

public class ImojiSDK {

    private static final ImojiSDK INSTANCE = new ImojiSDK();

    final List<Imoji> imojis = new ArrayList<>();
    final List<Category> categories = new ArrayList<>();

    public static ImojiSDK getInstance() {
        return INSTANCE;
    }

    public Session createSession(Context context) {
        return new Session(this);
    }

    /** Puts a sticker into the in-memory catalogue, filed under the category's identifier. */
    public synchronized void addToCatalogue(Category category, Imoji imoji) {
        if (category != null && !categories.contains(category)) {
            categories.add(category);
        }
        imojis.add(imoji);
    }

    /** Empties the in-memory catalogue (a test's clean-up). */
    public synchronized void clearCatalogue() {
        categories.clear();
        imojis.clear();
    }
}
