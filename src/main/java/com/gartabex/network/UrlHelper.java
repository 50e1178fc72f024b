package com.gartabex.network;

import com.gartabex.data.ContactMethod;
import com.gartabex.network.responses.Response;

import java.util.List;

/**
 * Builds the backend URLs of every call and judges reply codes.
 */
public interface UrlHelper {

    enum Environments {
        PRD, STAGE, SANDBOX, QA, QA_N1, LIVE
    }

    boolean isLocalUri(String uri);

    boolean isSuccessful(int responseCode);

    boolean isSuccessful(Response response);

    default boolean isSuccessCode(int responseCode) {
        return isSuccessful(responseCode);
    }

    default boolean isSuccessResponse(int responseCode) {
        return isSuccessful(responseCode);
    }

    default boolean isSuccessResponse(Response response) {
        return isSuccessful(response);
    }

    default boolean isValidResponse(Response response) {
        return isSuccessful(response);
    }

    default boolean isResponseValid(Response response) {
        return isSuccessful(response);
    }

    /**
     * Whether the URL belongs to the backend, so the session's authorization may be sent to it.
     */
    boolean isApiUrl(String url);

    String getServer();

    int getPort();

    String getPlatformName();

    String getBaseUrl();

    String getPersonaUrl();

    String getUsersUrl();

    String getUserBaseUrl();

    String getUserWithPersonasUrl();

    String getUserMatchablesUrl(String userId);

    String getDeviceUrl(String userId, String userToken, String deviceId);

    /**
     * Where a device is registered (POST).
     */
    String getDevicesUrl();

    String getDeviceListUrlFormat();

    String getDeviceLogoutUrl(String userId, String userToken, String deviceId);

    String getServiceTicketUrl();

    String getTicketGrantingTicketUrl();

    String getLegacyTicketGrantingTicketUrl();

    String getGetTptnUrl(String personaId);

    String getNewTptnByLocaleIdUrl(String localeId);

    String getAvailableLocalesUrl(String countryCode);

    String getTptnReclaimUrl(String personaId, String tptnId);

    String getCallLogsUrl(String jid, String olderThan);

    String getCallLogsSinceUrl(String jid, String since);

    String getCallLogsByJidUrl(String jid, String conversationId, String olderThan);

    String getCallLogMarkAsReadUrl();

    String getDeleteCallLogsUrl();

    String getRateLookupUrl(String originationNumber, String terminationNumber, String npParty,
                            String entitlements, String currency);

    String getProductListUrl(String platform, String country, String language, int appVersion, String app);

    String getProductTranslationUrl(String skus, String locale);

    String getEmojitonesUrl();

    String getRegisterPurchaseUrl();

    String getRefreshBalanceUrl(String userId);

    String getEarningLedgerUrl(String created, int page);

    String getConversationsUrl(String jid, String olderThan);

    String getConversationsSinceUrl(String jid, String since);

    String getConversationsByJidUrl(String jid, String conversationId, String olderThan);

    String getMarkConversationsReadUrl();

    String getDeleteConversationsUrl();

    String getBlockContactsUrl();

    String getVerificationUrl();

    String getVerificationIdUrl(String verificationId);

    String getConfirmVerificationUrl(String verificationCode, String countryCode);

    /**
     * The URL that confirms an e-mail address with the code sent to it.
     */
    String confirmVerificationUrl(String code);

    String resetPasswordUrl();

    String getChangePasswordUrl(String userId);

    String getInviteUrl(String userId);

    String getMatchContactUrl(ContactMethod contactMethod, String network);

    String getMatchValueUrl(String value, String network);

    String getMatchContactsByJidUrl(String jids, String network, int size);

    String buildListQuery(List<String> values, String paramName);

    String getUploadUrl();

    String getSocialAuthRegistrationUrl();

    String getSocialMigrationUrl();

    /**
     * The URL that asks for a copy of the user's data.
     */
    String buildUrl();

    /**
     * The URL that deletes the user's account.
     */
    String getDeleteAccountUrl();
}
