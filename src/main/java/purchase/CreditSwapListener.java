package purchase;

import com.gartabex.billing.Product;

/**
 * Told when the user confirmed swapping credits for a product.
 */
public interface CreditSwapListener {

    void makeCreditSwap(Product product);
}
