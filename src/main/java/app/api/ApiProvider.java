package app.api;

import com.gartabex.billing.Product;
import com.gartabex.exceptions.GartabexAuthorizationException;
import com.gartabex.network.responses.ProductTranslationResponse;
import com.neovisionaries.i18n.CountryCode;

/**
 * The backend's REST calls (the session's API client).
 */
public interface ApiProvider {

    Product[] getProducts(String appName, CountryCode countryCode, String locale, int platformId, String filter) throws GartabexAuthorizationException;

    ProductTranslationResponse getProductTranslation(String skuIds, String locale) throws GartabexAuthorizationException;

    boolean registerPurchase(String userId, String purchaseData, String signature, String payload) throws GartabexAuthorizationException;
}
