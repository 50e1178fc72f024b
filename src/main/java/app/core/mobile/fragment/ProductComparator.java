package app.core.mobile.fragment;

import com.gartabex.android.fragment.StickerStoreFragment;
import com.gartabex.billing.Product;

import java.util.Comparator;

/**
 * The order of the sticker store: products by name.
 */
public final class ProductComparator implements Comparator<Product> {

    private final StickerStoreFragment fragment;

    public ProductComparator(StickerStoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int compare(Product first, Product second) {
        return String.valueOf(first.getName()).compareToIgnoreCase(String.valueOf(second.getName()));
    }
}
