/*
 * Builds the app's backend endpoint URLs by appending fixed paths and String.format query
 * templates to per-service base fields. useBackend fills those bases from a system property or the
 * static default, so it must run before the getters. Until then, most getters return paths with an
 * empty base. getPort and getServer split xmppUrl, and buildListQuery and buildQueryString compose
 * query strings. Formatted arguments are inserted unencoded unless a method says otherwise.
 */
package app.network;

import com.gartabex.data.ContactMethod;
import com.gartabex.network.UrlHelper;
import com.gartabex.network.responses.Response;
import com.gartabex.util.LogHelper;
import com.gartabex.util.Pair;
import com.gartabex.util.StringUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class ServiceUrlBuilder implements UrlHelper {
    public static String sharedBaseUrl;
    /**
     * Static, so useBackend on any instance overwrites it for all of them.
     */
    public static String smsDomain = "";

    /**
     * The backend every URL points at instead of the environment's hosts, unless the system
     * property "gartabex.backend.url" names another (e.g. http://127.0.0.1:8080/). Each service
     * keeps its own path below it (md/, cas/, ums/, ...). An empty value keeps the environment's
     * hosts.
     */
    public static String backendUrl = "http://127.0.0.1:8080/";

    /**
     * The messaging (XMPP) server as "scheme://host:port", unless the system property
     * "gartabex.xmpp.url" names another.
     */
    public static String xmppBackendUrl = "ws://127.0.0.1:5222";

    /** The cloud functions (the registration form's reCAPTCHA check), below the backend setting. */
    public static String getFunctionsUrl() {
        String backend = System.getProperty("gartabex.backend.url", backendUrl);
        return (backend.endsWith("/") ? backend : backend + "/") + "functions/";
    }

    public String mdUrl = "";
    public String casUrl = "";
    public String umsUrl = "";
    public String xmppUrl = "";
    public String rpsUrl = "";
    public String mnsUrl = "";
    public String mhsUrl = "";
    public String vhsUrl = "";
    public String mvnoUrl = "";
    public String bsUrl = "";
    public String apiUrl = "";
    public String secondaryBaseUrl = "";
    public String sipDomain = "";
    public String environmentName = "";
    public String postbackParams = "";

    /**
     * Points every service URL at the backend setting (the system properties, else backendUrl and
     * xmppBackendUrl); called once the environment's URLs are in place.
     */
    public final void useBackend() {
        String backend = System.getProperty("gartabex.backend.url", backendUrl);
        // An empty setting returns early and leaves every existing base URL unchanged.
        if (StringUtils.isEmpty(backend)) {
            return;
        }
        String base = backend.endsWith("/") ? backend : backend + "/";
        mdUrl = base + "md/";
        casUrl = base + "cas/";
        umsUrl = base + "ums/";
        rpsUrl = base + "rps/";
        mnsUrl = base + "mns/";
        mhsUrl = base + "mhs/";
        vhsUrl = base + "vhs/";
        mvnoUrl = base + "mvno/";
        bsUrl = base + "bs/v1/";
        apiUrl = base + "api/";
        // The messaging URL comes from its own property, not from base.
        xmppUrl = System.getProperty("gartabex.xmpp.url", xmppBackendUrl);
        String host = android.net.Uri.parse(base).getHost();
        sipDomain = host;
        smsDomain = host;
        // Rewritten only when postbackParams was already set, so an environment without postback
        // parameters still has none afterwards.
        if (!StringUtils.isEmpty(postbackParams)) {
            postbackParams = "&postback-url=" + base + "mns/registerEarnEvent/paygarden/callback";
        }
    }

    @Override
    public final boolean isLocalUri(String uri) {
        LogHelper.logDebug();
        return StringUtils.isEmpty(uri) || (!uri.startsWith(mdUrl) && !uri.startsWith("http://") && !uri.startsWith("https://"));
    }

    @Override
    public final boolean isSuccessful(int responseCode) {
        // Accepts 200 through 299; 300 is rejected.
        return (responseCode >= 200) && (responseCode < 300);
    }

    @Override
    public final boolean isSuccessful(Response response) {
        return (response != null) && (isSuccessful(response.getResponseCode()));
    }

    @Override
    public final boolean isApiUrl(String uri) {
        return uri.startsWith(mdUrl);
    }

    public final String getPayGardenBaseUrl(String languageCode) {
        // Uppercases with the default locale, so "en" gives a suffix of "EN".
        return String.format("https://secure.paygarden.com/pay/site/sampleapp/PAYGARDEN_ANDROID_%s", languageCode.toUpperCase());
    }

    public final String getDevicesUrl() {
        return umsUrl + "v2/devices";
    }

    @Override
    public final String getDeviceListUrlFormat() {
        // Returns a template with one %s left for the caller to fill with the user.
        return umsUrl + "users/%s/devices";
    }

    @Override
    public final String getDeviceUrl(String userId, String userToken, String deviceId) {
        return umsUrl + "v2/devices" + String.format("/%s/%s/%s", userId, userToken, deviceId);
    }

    @Override
    public final String getDeviceLogoutUrl(String userId, String userToken, String deviceId) {
        return umsUrl + "v2/devices" + String.format("/%s/%s/%s/logout", userId, userToken, deviceId);
    }

    @Override
    public final String getServiceTicketUrl() {
        return casUrl + "v2/ticket/service";
    }

    @Override
    public final String getTicketGrantingTicketUrl() {
        return casUrl + "v2/ticket/ticketgranting/user";
    }

    @Override
    public final String getLegacyTicketGrantingTicketUrl() {
        return casUrl + "v2/ticket/ticketgranting/legacy";
    }

    @Override
    public final String getNewTptnByLocaleIdUrl(String defaultCountryCode) {
        return umsUrl + String.format("tptn/allocate/%s", defaultCountryCode);
    }

    @Override
    public final String getGetTptnUrl(String defaultCountryCode) {
        return umsUrl + String.format("personas/%s/tptn/allocate", defaultCountryCode);
    }

    @Override
    public final String getTptnReclaimUrl(String defaultCountryCode, String targetCountry) {
        return umsUrl + String.format("tptn/reallocate/%s/%s", defaultCountryCode, targetCountry);
    }

    @Override
    public final String getDeleteCallLogsUrl() {
        return vhsUrl + "calls/deleted";
    }

    @Override
    public final String getCallLogsByJidUrl(String jid, String conversationId, String olderThan) {
        // Page size is fixed at 20.
        return vhsUrl + String.format("calls/search/findByJidAndVoiceCallConversationIdAndCreatedLessThanOrEqual?jid=%s&conversationId=%s&olderThanOrEq=%s&size=%d&projection=inline", jid, conversationId, olderThan, 20);
    }

    @Override
    public final String getCallLogsUrl(String jid, String olderThan) {
        return vhsUrl + String.format("calls/search/findMostRecentByJidAndCreatedLessThanOrEqual?jid=%s&olderThanOrEq=%s&size=%d&projection=inline", jid, olderThan, 20);
    }

    @Override
    public final String getCallLogsSinceUrl(String jid, String since) {
        if (since != null) {
            // The base URL is concatenated into the format string, so vhsUrl itself is parsed by
            // String.format. A null since selects the search with no time filter.
            return String.format(vhsUrl + "calls/search/fetchByVoiceCallPartyJidAndUpdatedGreaterThanEqual?jid=%s&since=%s&projection=inline&size=100", jid, since);
        }
        return String.format(vhsUrl + "calls/search/fetchByVoiceCallPartyJid?jid=%s&projection=inline&size=100", jid);
    }

    @Override
    public final String getRateLookupUrl(String originationNumber, String terminationNumber, String npParty, String entitlements, String currency) {
        // The rate type is always "CALL".
        return rpsUrl + String.format("rateplanlookup?originationNumber=%s&terminationNumber=%s&npParty=%s&type=%s&entitlements=%s&currency=%s", originationNumber, terminationNumber, npParty, "CALL", entitlements, currency);
    }

    @Override
    public final String buildUrl() {
        return apiUrl + "user/content";
    }

    @Override
    public final String getCallLogMarkAsReadUrl() {
        return vhsUrl + "calls/read";
    }

    @Override
    public final String getProductListUrl(String storeName, String packageName, String version, int versionNumber, String productId) {
        // The arguments map to the query keys in order: storeName to platform, packageName to
        // country, version to language, versionNumber to appVersion and productId to app.
        return bsUrl + String.format("getStoreProducts?platform=%s&country=%s&language=%s&appVersion=%d&app=%s", storeName, packageName, version, versionNumber, productId) + "&projection=inline";
    }

    @Override
    public final String getProductTranslationUrl(String languageTag, String countryCode) {
        // languageTag fills skus and countryCode fills locale.
        return bsUrl + String.format("getLocalizedProducts?skus=%s&locale=%s", languageTag, countryCode);
    }

    @Override
    public final String getEmojitonesUrl() {
        return bsUrl + "emojitones/google/emojitones.json";
    }

    @Override
    public final String getRegisterPurchaseUrl() {
        return bsUrl + "registerPurchaseEvent";
    }

    public final String getPurchaseEventUrl() {
        return bsUrl + "registerPurchaseEvent";
    }

    @Override
    public final String getRefreshBalanceUrl(String userToken) {
        return umsUrl + String.format("users/%s/balances", userToken);
    }

    @Override
    public final String getEarningLedgerUrl(String lastUpdated, int page) {
        // Locale.US keeps the formatted numbers in ASCII digits; page size is 100.
        return umsUrl + String.format(Locale.US, "v1/balance/ledger/retrieve?created=%s&page=%s&size=%s", lastUpdated, page, 100);
    }

    @Override
    public final String getMarkConversationsReadUrl() {
        return mhsUrl + "messages/read";
    }

    @Override
    public final String getDeleteConversationsUrl() {
        return mhsUrl + "messages/deleted";
    }

    @Override
    public final String getConversationsSinceUrl(String jid, String since) {
        if (since != null) {
            return String.format(mhsUrl + "messages/search/fetchByMessagePartyJidAndUpdatedGreaterThanEqual?jid=%s&since=%s&projection=inline&size=100", jid, since);
        }
        return String.format(mhsUrl + "messages/search/fetchByMessagePartyJid?jid=%s&projection=inline&size=100", jid);
    }

    @Override
    public final String getConversationsUrl(String jid, String lastUpdated) {
        // Asks for 40 conversations with one message each.
        return mhsUrl + String.format("messages/search/findMostRecentByJidAndCreatedLessThanOrEqual?jid=%s&olderThanOrEq=%s&size=%d&numPerConvo=%d&projection=inline", jid, lastUpdated, 40, 1);
    }

    @Override
    public final String getConversationsByJidUrl(String jid, String since, String newestCreated) {
        // The since argument fills the conversationId parameter.
        return mhsUrl + String.format("messages/search/findByJidAndMessageConversationIdAndCreatedLessThanOrEqual?jid=%s&conversationId=%s&olderThanOrEq=%s&size=%d&projection=inline", jid, since, newestCreated, 20);
    }

    @Override
    public final String getBlockContactsUrl() {
        return apiUrl + "blocklist";
    }

    public final String getMvnoBaseUrl() {
        return mvnoUrl;
    }

    public final String getRewardsBaseUrl() {
        return mnsUrl;
    }

    public final String getMediaBaseUrl() {
        return mdUrl;
    }

    @Override
    public final String getVerificationIdUrl(String messageId) {
        return umsUrl + String.format("verifications/%s", messageId);
    }

    @Override
    public final String getVerificationUrl() {
        return umsUrl + "verifications";
    }

    public final String confirmVerificationUrl(String filterValues) {
        return umsUrl + "verifiedInfo/confirmEmail/" + filterValues;
    }

    @Override
    public final String getConfirmVerificationUrl(String requiredParams, String countryCode) {
        // Only requiredParams is URL-encoded, using the platform default charset; countryCode goes
        // in as-is.
        return umsUrl + "verifiedInfo/confirmPhone/" + String.format("%s/%s", countryCode, URLEncoder.encode(requiredParams));
    }

    @Override
    public final String resetPasswordUrl() {
        return umsUrl + "verifiedInfo/passwordReset";
    }

    public final String getResetPasswordUrl(String email) {
        return umsUrl + String.format("resetPassword/%s", email);
    }

    public final String getMatchValueUrl(String filterValues, String optionalParams) {
        List<String> attrs = new ArrayList<>();
        attrs.add(filterValues);
        String uri = umsUrl + "matchables/search/findByValueIn" + buildListQuery(attrs, "value");
        // Produces, for example, "...findByValueIn?value=a%40b.com&projection=inline&network=x".
        return uri + String.format("&network=%s", optionalParams);
    }

    @Override
    public final String getMatchContactUrl(ContactMethod contactMethod, String network) {
        List<String> attrs = new ArrayList<>();
        attrs.add(contactMethod.getAddress());
        String uri = umsUrl + "matchables/search/findByValueIn" + buildListQuery(attrs, "value");
        return uri + String.format("&network=%s", network);
    }

    @Override
    public final String getMatchContactsByJidUrl(String jids, String network, int size) {
        // jids is inserted verbatim, so the caller supplies an already built query fragment.
        return umsUrl + String.format("personas/search/findByJidIn?%s&network=%s&size=%d", jids, network, size);
    }

    @Override
    public final int getPort() {
        // xmppUrl is colon-separated. With two parts the second is returned, otherwise the third:
        // "a:12" gives 12 and "a:b:7:x" gives 7. A single part throws
        // ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
        String[] deviceIdComponents = xmppUrl.split(":");
        if (deviceIdComponents.length == 2) {
            return Integer.parseInt(xmppUrl.split(":")[1]);
        }
        return Integer.parseInt(xmppUrl.split(":")[2]);
    }

    @Override
    public final String getServer() {
        return xmppUrl.substring(0, xmppUrl.lastIndexOf(":"));
    }

    @Override
    public final String getPersonaUrl() {
        return umsUrl + "personas/search/findOneByJid";
    }

    @Override
    public final String getUserBaseUrl() {
        return umsUrl + "users";
    }

    @Override
    public final String getChangePasswordUrl(String userId) {
        return umsUrl + String.format("users/%s/password", userId);
    }

    @Override
    public final String getPlatformName() {
        return "android";
    }

    /**
     * What a debug build appends to the PayGarden URL: the postback parameters (STAGE only).
     */
    public final String getDebugSuffix() {
        return postbackParams;
    }

    @Override
    public final String getUsersUrl() {
        return umsUrl + "users";
    }

    @Override
    public final String buildListQuery(List<String> urls, String optionalParamName) {
        // Values are URL-encoded and parameter names are not. For example, ["a b","c"] with
        // "value" gives "?value=a+b&value=c&projection=inline", and an empty list gives
        // "?projection=inline".
        int attributeCount = 0;
        String buffer = "";
        Iterator<String> iterator = urls.iterator();
        while (iterator.hasNext()) {
            String currentStoredProfile = iterator.next();
            if (attributeCount == 0) {
                buffer = buffer + "?" + optionalParamName + "=" + URLEncoder.encode(currentStoredProfile);
            } else {
                buffer = buffer + "&" + optionalParamName + "=" + URLEncoder.encode(currentStoredProfile);
            }
            attributeCount++;
        }
        return attributeCount == 0 ? buffer + "?projection=inline" : buffer + "&projection=inline";
    }

    @Override
    public final String getUploadUrl() {
        return mdUrl + "uploadAsset";
    }

    @Override
    public final String getSocialAuthRegistrationUrl() {
        return umsUrl + "registration/social";
    }

    @Override
    public final String getSocialMigrationUrl() {
        return umsUrl + "migration/social";
    }

    public final String buildQueryString(List nvPairs) {
        int spareParamIndex = 0;
        String oUrl = "";
        // nvPairs must be an ArrayList of Pair with String first and second, or the casts throw.
        // Names go in unencoded and values encoded. An empty list returns "" and no base URL is
        // added.
        for (Pair pair : (ArrayList<Pair>) nvPairs) {
            if (spareParamIndex == 0) {
                oUrl = new StringBuilder(oUrl).append("?").append((String) pair.first).append("=").append(URLEncoder.encode((String) pair.second)).toString();
            } else {
                oUrl = new StringBuilder(oUrl).append("&").append((String) pair.first).append("=").append(URLEncoder.encode((String) pair.second)).toString();
            }
            spareParamIndex++;
        }
        return oUrl;
    }

    @Override
    public final String getBaseUrl() {
        return umsUrl + "personas";
    }

    @Override
    public final String getAvailableLocalesUrl(String email) {
        // The argument fills the country parameter.
        return umsUrl + String.format("tptnLocales?country=%s", email);
    }

    @Override
    public final String getInviteUrl(String couponCode) {
        return umsUrl + String.format("rewards/custom_invites/%s", couponCode);
    }

    @Override
    public final String getUserMatchablesUrl(String optionalParamName) {
        // The argument fills the user path segment.
        return umsUrl + String.format("users/%s/matchables", optionalParamName);
    }

    public final String getDeleteAccountUrl() {
        return apiUrl + "user/delete";
    }

    @Override
    public final String getUserWithPersonasUrl() {
        return umsUrl + "me" + "?projection=downsized1";
    }
}
