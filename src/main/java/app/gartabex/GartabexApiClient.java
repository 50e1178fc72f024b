/*
 * Wraps the app's REST endpoints for conversations, call logs, devices, products, personas,
 * invites, purchases and login tickets, and returns the filled Response object or a value taken
 * from it. Each method builds a URL through urlHelper and sends it through executor, which is cast
 * to MediaApiClient on every send. Most calls go through execute, which adds an Authorization
 * header when the current AuthState holds a ticket, adds JSON and keep-alive headers, and resends
 * once after a ticket refresh. The ticket calls, rate lookup and social registration call
 * sendRequest directly, and the ticket calls turn 401, 403 and 503 codes into exceptions or null.
 * Once destroy has run, any method that touches executor throws NullPointerException.
 */
package app.gartabex;

import com.neovisionaries.i18n.CountryCode;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.billing.Product;
import com.gartabex.data.CallLog;
import com.gartabex.data.Conversation;
import com.gartabex.data.GetNewTPTNByLocaleIdValues;
import com.gartabex.data.Persona;
import com.gartabex.data.User;
import com.gartabex.exceptions.GartabexAuthorizationException;
import com.gartabex.network.UrlHelper;
import com.gartabex.network.requests.CallLogMarkAsReadGartabexRequest;
import com.gartabex.network.requests.CallLogGartabexRequest;
import com.gartabex.network.requests.ConversationsGartabexRequest;
import com.gartabex.network.requests.DeleteCallLogGartabexRequest;
import com.gartabex.network.requests.DeleteConversationGartabexRequest;
import com.gartabex.network.requests.DeviceListGartabexRequest;
import com.gartabex.network.requests.GetNewTPTNByLocaleIdGartabexRequest;
import com.gartabex.network.requests.GetPersonaGartabexRequest;
import com.gartabex.network.requests.GetUserUrlGartabexRequest;
import com.gartabex.network.requests.InviteGartabexRequest;
import com.gartabex.network.requests.LogoutRequest;
import com.gartabex.network.requests.MarkAsReadGartabexRequest;
import com.gartabex.network.requests.GartabexRequest;
import com.gartabex.network.requests.ProductListGartabexRequest;
import com.gartabex.network.requests.ProductTranslationGartabexRequest;
import com.gartabex.network.requests.RateLookupGartabexRequest;
import com.gartabex.network.requests.RegisterPurchaseGartabexRequest;
import com.gartabex.network.requests.RegistrationGartabexRequest;
import com.gartabex.network.requests.SocialAuthRegistrationRequest;
import com.gartabex.network.requests.SocialMigrationRequest;
import com.gartabex.network.requests.TicketGrantingGartabexRequest;
import com.gartabex.network.requests.LegacyTicketGrantingGartabexRequest;
import com.gartabex.network.requests.TicketGartabexRequest;
import com.gartabex.network.responses.CallLogMarkAsReadResponse;
import com.gartabex.network.responses.CallLogResponse;
import com.gartabex.network.responses.ConversationsResponse;
import com.gartabex.network.responses.DeleteCallLogResponse;
import com.gartabex.network.responses.DeleteConversationResponse;
import com.gartabex.network.responses.DeviceListResponse;
import com.gartabex.network.responses.DeviceResponse;
import com.gartabex.network.responses.GetNewTPTNByLocaleIdResponse;
import com.gartabex.network.responses.GetPersonaByJidResponse;
import com.gartabex.network.responses.InviteResponse;
import com.gartabex.network.responses.MarkAsReadResponse;
import com.gartabex.network.responses.MatchByJidContactsResponse;
import com.gartabex.network.responses.ProductListResponse;
import com.gartabex.network.responses.ProductTranslationResponse;
import com.gartabex.network.responses.RateplanLookupResponse;
import com.gartabex.network.responses.RegisterPurchaseResponse;
import com.gartabex.network.responses.RegistrationResponse;
import com.gartabex.network.responses.Response;
import com.gartabex.network.responses.SocialMigrationResponse;
import com.gartabex.network.responses.TicketResponseV2;
import com.gartabex.network.responses.LegacyTicketResponse;
import com.gartabex.network.responses.UserWithPersonasResponse;
import com.gartabex.user.UserService;
import com.gartabex.util.LogHelper;
import com.gartabex.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.analytics.AnalyticsProvider;
import app.api.ApiConnection;
import app.api.ApiProvider;
import app.auth.AuthListenerRegistry;
import app.auth.AuthState;
import app.network.MediaApiClient;
import app.services.AppServices;
import app.services.ConnectivityListener;
import app.session.SessionHolder;
import app.settings.SettingsStore;

public final class GartabexApiClient implements ApiProvider, ConnectivityListener, AppServices.NetworkListener {

    /**
     * Builds every endpoint URL this class calls and decides which response codes count as
     * success.
     */
    public final UrlHelper urlHelper;
    public final AnalyticsProvider analyticsProvider;
    /**
     * Set by the constructor and cleared by destroy.
     */
    public SettingsStore authStore;
    public UserService userService;
    /**
     * Must be a MediaApiClient, because getSessionManager and every send cast it to that type;
     * another ApiConnection would fail with ClassCastException.
     */
    public ApiConnection executor;
    /**
     * Starts true and is changed only by networkConnected and networkDisconnected.
     */
    public boolean networkAvailable = true;

    /**
     * userService is not set here, so it stays null until something assigns the public field.
     */
    public GartabexApiClient(ApiConnection executor, SettingsStore authStore, UrlHelper urlHelper, AnalyticsProvider analyticsProvider) {
        this.executor = executor;
        this.authStore = authStore;
        this.urlHelper = urlHelper;
        this.analyticsProvider = analyticsProvider;
    }

    /**
     * Ids are collected in list order and sent as repeated conversationId parameters; readStatus
     * is sent as "true" or "false".
     */
    public final void markConversationsAsRead(List<Conversation> conversations, Persona persona, boolean readStatus) throws GartabexAuthorizationException {
        ArrayList ids = new ArrayList();
        for(Conversation conversation : conversations) {
            ids.add(conversation.getId());
        }
        // replace turns every '?' in the list query into '&' so it can follow jid; for example, a
        // list query "?conversationId=a&conversationId=b" yields
        // "?jid=J&conversationId=a&conversationId=b&readStatus=true".
        String query = String.format("?jid=%s%s&readStatus=%s", persona.getJidContactMethod().getAddress(), urlHelper.buildListQuery(ids, "conversationId").replace("?", "&"), Boolean.valueOf(readStatus));
        execute(new MarkAsReadGartabexRequest(urlHelper.getMarkConversationsReadUrl() + query, "PUT", null), new MarkAsReadResponse());
    }

    /**
     * Reads authProvider straight off the executor, so the auth state follows whichever
     * MediaApiClient is installed at call time.
     */
    public final AuthListenerRegistry getSessionManager() {
        return ((MediaApiClient) this.executor).authProvider;
    }

    /**
     * Returns null when the response, its body or the body's data is missing; otherwise it returns
     * the devices array from the data.
     */
    public final DeviceListResponse.Device[] getDevices(String userId) throws GartabexAuthorizationException {
        Response response = (DeviceListResponse) execute(new DeviceListGartabexRequest(String.format(urlHelper.getDeviceListUrlFormat(), userId), "GET"), new DeviceListResponse());
        if (response == null || response.getResponseBody() == null || ((DeviceListResponse.ListDevicesData) response.getResponseBody()).getData() == null) {
            return null;
        }
        return ((DeviceListResponse.ListDevicesData) response.getResponseBody()).getData().getDevices();
    }

    /**
     * since is epoch milliseconds, and -1 means no lower bound, sent as null. A new
     * SimpleDateFormat is built per call because instances are not thread-safe.
     */
    public final CallLogResponse fetchCallLogsSince(String jid, long since) throws GartabexAuthorizationException {
        String format;
        if (since != -1) {
            DateFormat format2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            format2.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                // 'SSS' pads the milliseconds to three digits. For example, 1005 gives
                // 1970-01-01T00:00:01.005Z, which URL-encodes to 1970-01-01T00%3A00%3A01.005Z.
                format = format2.format(new Date(since));
                format = URLEncoder.encode(format, "UTF-8");
            } catch (UnsupportedEncodingException unused) {
                // If encoding fails, the bound is dropped and the request goes out the same way as
                // for -1.
                LogHelper.logError();
                format = null;
            }
        } else {
            format = null;
        }
        return (CallLogResponse) execute(new CallLogGartabexRequest(urlHelper.getCallLogsSinceUrl(jid, format), "GET"), new CallLogResponse());
    }

    /**
     * An empty list returns null before any request is sent, and so does a null URL from
     * urlHelper.
     */
    public final MatchByJidContactsResponse matchContactsByJid(List<String> jids, String network) throws GartabexAuthorizationException {
        if (jids.size() < 1) {
            return null;
        }
        StringBuffer stringBuffer = new StringBuffer();
        // Joins the jids without encoding and with no trailing separator, so [a, b] becomes
        // "jid=a&jid=b"; the list size is passed to urlHelper as well.
        for (int i = 0; i < jids.size(); i++) {
            stringBuffer.append("jid=");
            stringBuffer.append(jids.get(i));
            if (i < jids.size() - 1) {
                stringBuffer.append("&");
            }
        }
        String url = urlHelper.getMatchContactsByJidUrl(stringBuffer.toString(), network, jids.size());
        if (url == null) {
            return null;
        }
        // projection=inline is appended with '&' to whatever URL urlHelper returned.
        return (MatchByJidContactsResponse) execute(new GetUserUrlGartabexRequest(url + "&projection=inline", "GET"), new MatchByJidContactsResponse());
    }

    /**
     * The timestamp is encoded as in fetchCallLogsSince, and -1 means no upper bound.
     */
    public final CallLogResponse fetchCallLogsByJid(String jid, String conversationId, long olderThan) throws GartabexAuthorizationException {
        String format;
        if (olderThan != -1) {
            DateFormat format2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            format2.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                format = format2.format(new Date(olderThan));
                format = URLEncoder.encode(format, "UTF-8");
            } catch (UnsupportedEncodingException unused) {
                LogHelper.logError();
                format = null;
            }
        } else {
            format = null;
        }
        // conversationId narrows the log fetch to one conversation; olderThan follows the same
        // null rule as the other fetchers.
        return (CallLogResponse) execute(new CallLogGartabexRequest(urlHelper.getCallLogsByJidUrl(jid, conversationId, format), "GET"), new CallLogResponse());
    }

    /**
     * Sends a POST with the given values and no extra headers beyond those execute adds.
     */
    public final GetNewTPTNByLocaleIdResponse getNewTptnByLocaleId(String str, GetNewTPTNByLocaleIdValues getNewTPTNByLocaleIdValues) throws GartabexAuthorizationException {
        GetNewTPTNByLocaleIdGartabexRequest getNewTPTNByLocaleIdGartabexRequest = new GetNewTPTNByLocaleIdGartabexRequest(urlHelper.getNewTptnByLocaleIdUrl(str), "POST", getNewTPTNByLocaleIdValues, false, null);
        GetNewTPTNByLocaleIdResponse getNewTPTNByLocaleIdResponse = new GetNewTPTNByLocaleIdResponse();
        // Raise the timeout for this request, then restore the default.
        MediaApiClient mediaApiClient = (MediaApiClient) this.executor;
        // The timeout is written while holding the MediaApiClient's monitor, so the change does
        // not race with other writers that lock the same instance.
        synchronized (mediaApiClient) {
            mediaApiClient.timeoutMs = 120000;
        }
        GetNewTPTNByLocaleIdResponse result;
        // The finally block resets the timeout even when execute throws
        // GartabexAuthorizationException or a runtime error.
        try {
            result = (GetNewTPTNByLocaleIdResponse) execute(getNewTPTNByLocaleIdGartabexRequest, getNewTPTNByLocaleIdResponse);
        } finally {
            // Re-reads executor instead of reusing the local, and always writes 15000 ms rather
            // than whatever value was set before the call.
            MediaApiClient mediaApiClient2 = (MediaApiClient) this.executor;
            synchronized (mediaApiClient2) {
                mediaApiClient2.timeoutMs = 15000;
            }
        }
        return result;
    }

    /**
     * The country is sent as its alpha-2 code, such as "US", so a null countryCode throws before
     * any request is made.
     */
    public final Product[] getProducts(String str, CountryCode countryCode, String str2, int i, String str3) throws GartabexAuthorizationException {
        Response productListResponse = (ProductListResponse) execute(new ProductListGartabexRequest(urlHelper.getProductListUrl(str, countryCode.getAlpha2(), str2, i, str3), "GET", null, false, null), new ProductListResponse());
        // There are three outcomes: a success code with a body returns the products, a success
        // code without a body returns an empty array, and any other code returns null.
        if (productListResponse.getResponseBody() != null && urlHelper.isSuccessCode(productListResponse.getResponseCode())) {
            return (Product[]) productListResponse.getResponseBody();
        }
        if (urlHelper.isSuccessCode(productListResponse.getResponseCode())) {
            return new Product[0];
        }
        return null;
    }

    /**
     * The social token is sent in the x-reg-token header with the prefix "x-firebase-token ". The
     * call still goes through execute, so an Authorization header is added as well when a ticket
     * exists.
     */
    public final SocialMigrationResponse migrateSocialAccount(String socialToken) throws GartabexAuthorizationException {
        SocialMigrationRequest socialMigrationRequest = new SocialMigrationRequest(urlHelper.getSocialMigrationUrl(), "POST");
        socialMigrationRequest.addHeaders(new GartabexRequest.Header[]{new GartabexRequest.Header("x-reg-token", "x-firebase-token " + socialToken)});
        return (SocialMigrationResponse) execute(socialMigrationRequest, new SocialMigrationResponse());
    }

    public final ProductTranslationResponse getProductTranslation(String locale, String str) throws GartabexAuthorizationException {
        return (ProductTranslationResponse) execute(new ProductTranslationGartabexRequest(urlHelper.getProductTranslationUrl(locale, str), "GET"), new ProductTranslationResponse());
    }

    /**
     * Null entries in the list are skipped. Each remaining callId becomes a repeated callId
     * parameter, and deletedStatus is always sent as "true".
     */
    public final boolean deleteCallLogs(List list, User user) throws GartabexAuthorizationException {
        ArrayList arrayList = new ArrayList();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            CallLog callLog = (CallLog) it.next();
            if (callLog != null) {
                arrayList.add(callLog.getCallId());
            }
        }
        String replace = urlHelper.buildListQuery(arrayList, "callId").replace("?", "&");
        String jidAddress = user.getCurrentPersona().getJidContactMethod().getAddress();
        Boolean valueOf = Boolean.valueOf(true);
        String query = String.format("?jid=%s%s&deletedStatus=%s", jidAddress, replace, String.valueOf(valueOf));
        Response deleteCallLogResponse = new DeleteCallLogResponse();
        execute(new DeleteCallLogGartabexRequest(urlHelper.getDeleteCallLogsUrl() + query, "PUT", null), deleteCallLogResponse);
        // The body and code are read here but their values are not kept; the result depends only
        // on whether the code is a success code.
        deleteCallLogResponse.getRawResponseBody();
        deleteCallLogResponse.getResponseCode();
        LogHelper.logDebug();
        return urlHelper.isSuccessCode(deleteCallLogResponse.getResponseCode());
    }

    /**
     * Drops the executor, authStore and userService references. After this, execute and
     * getSessionManager throw NullPointerException.
     */
    @Override
    public final void destroy() {
        this.executor = null;
        this.authStore = null;
        this.userService = null;
    }

    /**
     * Follows the same pattern as deleteCallLogs, but uses conversation ids and the
     * delete-conversations URL, and does not read the body.
     */
    public final boolean deleteConversations(List list, User user) throws GartabexAuthorizationException {
        ArrayList arrayList = new ArrayList();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Conversation conversation = (Conversation) it.next();
            if (conversation != null) {
                arrayList.add(conversation.getId());
            }
        }
        String replace = urlHelper.buildListQuery(arrayList, "conversationId").replace("?", "&");
        String jidAddress = user.getCurrentPersona().getJidContactMethod().getAddress();
        Boolean valueOf = Boolean.valueOf(true);
        String query = String.format("?jid=%s%s&deletedStatus=%s", jidAddress, replace, String.valueOf(valueOf));
        Response deleteConversationResponse = new DeleteConversationResponse();
        execute(new DeleteConversationGartabexRequest(urlHelper.getDeleteConversationsUrl() + query, "PUT", null), deleteConversationResponse);
        return urlHelper.isSuccessCode(deleteConversationResponse.getResponseCode());
    }

    /**
     * queryString stays null when since is -1 or encoding fails, and urlHelper receives null in
     * that case.
     */
    public final ConversationsResponse fetchConversations(String jid, long since) throws GartabexAuthorizationException {
        String queryString = null;
        if (since != -1) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                queryString = simpleDateFormat.format(new Date(since));
                queryString = URLEncoder.encode(queryString, "UTF-8");
            } catch (UnsupportedEncodingException unused) {
                LogHelper.logError();
                queryString = null;
            }
        }
        return (ConversationsResponse) execute(new ConversationsGartabexRequest(urlHelper.getConversationsUrl(jid, queryString), "GET"), new ConversationsResponse());
    }

    /**
     * Every authenticated call goes through here. The Authorization header is attached only when
     * the current state holds a ticket.
     * Content-Type and Keep-Alive are added on every call. The caller's cast of the result must
     * match the Response subclass it passed in, because the same object is returned.
     */
    public final <T> T execute(GartabexRequest request, Response response) throws GartabexAuthorizationException {
        // The AuthState is captured once here, and the retry below reads its header from this same
        // object.
        AuthState session = this.getSessionManager().getTokenStore();
        if (session.getTicket() != null) {
            // The auth headers carry a second Connection header in addition to the one added on
            // the next line.
            request.setAuthHeaders(this.buildAuthHeaders("Authorization", session.getAuthorizationHeader()));
        } else {
            LogHelper.logDebug();
        }
        request.addHeaders(new GartabexRequest.Header[]{new GartabexRequest.Header("Content-Type", "application/json;charset=UTF-8"), new GartabexRequest.Header("Connection", "Keep-Alive")});
        ((MediaApiClient) this.executor).sendRequest(request, response);
        // Retry once with fresh credentials when the server asks for re-authentication.
        if (response.requiresAuthenticationRefresh() && !(request instanceof RegistrationGartabexRequest)
                && this.getSessionManager().fetchTicket().getTicket() != null) {
            request.setAuthHeaders(this.buildAuthHeaders("Authorization", session.getAuthorizationHeader()));
            ((MediaApiClient) this.executor).sendRequest(request, response);
        }
        return (T) response;
    }

    /**
     * Uses the same timestamp encoding and -1 rule as fetchCallLogsSince, but against the
     * conversations-since URL.
     */
    public final ConversationsResponse fetchConversationsSince(String jid, long since) throws GartabexAuthorizationException {
        String format;
        if (since != -1) {
            DateFormat format2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            format2.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                format = format2.format(new Date(since));
                format = URLEncoder.encode(format, "UTF-8");
            } catch (UnsupportedEncodingException unused) {
                LogHelper.logError();
                format = null;
            }
        } else {
            format = null;
        }
        return (ConversationsResponse) execute(new ConversationsGartabexRequest(urlHelper.getConversationsSinceUrl(jid, format), "GET"), new ConversationsResponse());
    }

    /**
     * Narrows the conversation fetch to contactJid; since is encoded as in fetchConversations, and
     * null means no bound.
     */
    public final ConversationsResponse fetchConversationsByJid(String jid, String contactJid, long since) throws GartabexAuthorizationException {
        String queryString = null;
        if (since != -1) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                queryString = simpleDateFormat.format(new Date(since));
                queryString = URLEncoder.encode(queryString, "UTF-8");
            } catch (UnsupportedEncodingException unused) {
                LogHelper.logError();
                queryString = null;
            }
        }
        return (ConversationsResponse) execute(new ConversationsGartabexRequest(urlHelper.getConversationsByJidUrl(jid, contactJid, queryString), "GET"), new ConversationsResponse());
    }

    /**
     * No request is sent unless the current ticket is non-empty. Otherwise it posts a purchase
     * with store "google" and the four strings in order, and returns true only on a success code.
     */
    public final boolean registerPurchase(String str, String str2, String str3, String str4) throws GartabexAuthorizationException {
        if (!StringUtils.isEmpty(getSessionManager().getTokenStore().getTicket())) {
            RegisterPurchaseGartabexRequest registerPurchaseGartabexRequest = new RegisterPurchaseGartabexRequest(urlHelper.getRegisterPurchaseUrl(), "POST", new RegisterPurchaseGartabexRequest.Purchase("google", str, str2, str3, str4), true, null);
            Response registerPurchaseResponse = new RegisterPurchaseResponse();
            execute(registerPurchaseGartabexRequest, registerPurchaseResponse);
            if (urlHelper.isSuccessCode(registerPurchaseResponse.getResponseCode())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Bypasses execute, so no Authorization, Content-Type or keep-alive headers are added here and
     * there is no retry. The social token goes in x-reg-token with the "x-firebase-token " prefix.
     */
    public final RegistrationResponse registerSocialAuth(String socialIdToken, String str2, String str3, String str4, DeviceListResponse.Device device) {
        SocialAuthRegistrationRequest socialAuthRegistrationRequest = new SocialAuthRegistrationRequest(urlHelper.getSocialAuthRegistrationUrl(), "POST", str2, str4, str3, true, device);
        socialAuthRegistrationRequest.addHeaders(new GartabexRequest.Header[]{new GartabexRequest.Header("x-reg-token", "x-firebase-token " + socialIdToken)});
        RegistrationResponse registrationResponse = new RegistrationResponse();
        ((MediaApiClient) this.executor).sendRequest(socialAuthRegistrationRequest, registrationResponse);
        return registrationResponse;
    }

    /**
     * The jid is concatenated into the query without URL encoding, and projection=inline is added.
     */
    public final GetPersonaByJidResponse getPersonaByJid(String jid) throws GartabexAuthorizationException {
        return (GetPersonaByJidResponse) execute(new GetPersonaGartabexRequest(urlHelper.getPersonaUrl() + "?jid=" + jid + "&projection=inline", "GET"), new GetPersonaByJidResponse());
    }

    /**
     * Sent directly through sendRequest, so it carries no Authorization header and gets no refresh
     * retry. The response is returned whatever its code.
     */
    public final RateplanLookupResponse lookupRateplan(String str, String str2, String npParty, String entitlements, String currency) throws GartabexAuthorizationException {
        RateLookupGartabexRequest rateLookupGartabexRequest = new RateLookupGartabexRequest(urlHelper.getRateLookupUrl(str, str2, npParty, entitlements, currency), "GET", null, false, null);
        RateplanLookupResponse rateplanLookupResponse = new RateplanLookupResponse();
        ((MediaApiClient) this.executor).sendRequest(rateLookupGartabexRequest, rateplanLookupResponse);
        return rateplanLookupResponse;
    }

    /**
     * A null or empty granting ticket throws a 401 exception without sending anything. For service
     * "gartabex", a 401 reply records casExpiredTGT and throws, 403 throws as banned, 503 records
     * casOutageCodeReceived and returns null, and any other code returns the response.
     */
    public final TicketResponseV2 requestServiceTicket(String grantingTicket) throws GartabexAuthorizationException {
        if (!StringUtils.isEmpty(grantingTicket)) {
            TicketResponseV2 ticketResponseV2 = new TicketResponseV2();
            ((MediaApiClient) this.executor).sendRequest(new TicketGartabexRequest(urlHelper.getServiceTicketUrl(), "POST", grantingTicket, "gartabex"), ticketResponseV2);
            if (ticketResponseV2.getResponseCode() != 401 && ticketResponseV2.getResponseCode() != 403 && ticketResponseV2.getResponseCode() != 503) {
                return ticketResponseV2;
            }
            int responseCode = ticketResponseV2.getResponseCode();
            if (responseCode == 401) {
                HashMap createMap = new HashMap<>();
                ((NPAnalyticsWrapperImpl) ((SessionHolder) this.analyticsProvider).callback).trackEvent("casExpiredTGT", createMap);
                throw new GartabexAuthorizationException("service ticket is invalid", 401);
            } else if (responseCode == 403) {
                ticketResponseV2.getResponseCode();
                LogHelper.logDebug();
                throw new GartabexAuthorizationException("User has been banned.", 403);
            } else if (responseCode != 503) {
                return ticketResponseV2;
            } else {
                ticketResponseV2.getResponseCode();
                LogHelper.logDebug();
                ((NPAnalyticsWrapperImpl) ((SessionHolder) this.analyticsProvider).callback).trackEvent("casOutageCodeReceived", null);
                return null;
            }
        } else {
            throw new GartabexAuthorizationException("ticket granting ticket is invalid", 401);
        }
    }

    /**
     * callIds is sent verbatim. markCallLogsAsRead builds the same parameter from CallLog
     * objects as comma-separated ids.
     */
    public final void markCallLogsReadByIds(String callIds, Persona persona, boolean read) throws GartabexAuthorizationException {
        LogHelper.logDebug();
        Response callLogMarkAsReadResponse = new CallLogMarkAsReadResponse();
        // Neither the jid address nor callIds is URL-encoded here.
        String query = String.format("?jid=%s&readStatus=%s&callIds=%s", persona.getJidContactMethod().getAddress(), Boolean.valueOf(read), callIds);
        // The response is filled but not returned; failures surface only as exceptions thrown from
        // execute.
        execute(new CallLogMarkAsReadGartabexRequest(urlHelper.getCallLogMarkAsReadUrl() + query, "PUT", null), callLogMarkAsReadResponse);
        callLogMarkAsReadResponse.getRawResponseBody();
        callLogMarkAsReadResponse.getResponseCode();
        LogHelper.logDebug();
    }

    /**
     * Exchanges a username and password directly, without going through execute. 401 throws
     * "credentials invalid", 403 throws banned, and 503 records casOutageCodeReceived and throws
     * with code 503, whereas requestServiceTicket returns null for 503. Every other code returns
     * the response.
     */
    public final TicketResponseV2 requestTicketGrantingTicket(String username, String password) throws GartabexAuthorizationException {
        TicketResponseV2 ticketResponseV2 = new TicketResponseV2();
        ((MediaApiClient) this.executor).sendRequest(new TicketGrantingGartabexRequest(urlHelper.getTicketGrantingTicketUrl(), "POST", username, password), ticketResponseV2);
        if (ticketResponseV2.getResponseCode() != 401 && ticketResponseV2.getResponseCode() != 403 && ticketResponseV2.getResponseCode() != 503) {
            return ticketResponseV2;
        }
        int responseCode = ticketResponseV2.getResponseCode();
        if (responseCode == 401) {
            throw new GartabexAuthorizationException("credentials invalid", 401);
        } else if (responseCode != 403) {
            if (responseCode != 503) {
                return ticketResponseV2;
            }
            ticketResponseV2.getResponseCode();
            LogHelper.logDebug();
            ((NPAnalyticsWrapperImpl) ((SessionHolder) this.analyticsProvider).callback).trackEvent("casOutageCodeReceived", null);
            throw new GartabexAuthorizationException("Service Error.", 503);
        } else {
            throw new GartabexAuthorizationException("User has been banned.", 403);
        }
    }

    /**
     * The older app's token buys a ticket-granting ticket; 401 (unknown token) and 403 (banned)
     * throw as with a password.
     */
    public final LegacyTicketResponse requestLegacyTicketGrantingTicket(String token, String countryCode, String languageCode) throws GartabexAuthorizationException {
        LegacyTicketResponse response = new LegacyTicketResponse();
        ((MediaApiClient) this.executor).sendRequest(new LegacyTicketGrantingGartabexRequest(urlHelper.getLegacyTicketGrantingTicketUrl(), token, countryCode, languageCode), response);
        if (response.getResponseCode() == 401) {
            throw new GartabexAuthorizationException("credentials invalid", 401);
        } else if (response.getResponseCode() == 403) {
            throw new GartabexAuthorizationException("User has been banned.", 403);
        }
        // A 503 or any other code is returned to the caller unchanged, with no analytics event.
        return response;
    }

    /**
     * Call ids are joined with commas and null entries are skipped; for logs with ids 7 and 9 this
     * gives callIds=7,9.
     */
    public final void markCallLogsAsRead(List<CallLog> callLogs, Persona persona, boolean read) throws GartabexAuthorizationException {
        StringBuilder sb = new StringBuilder();
        // A null or empty list still sends the request, with an empty callIds value.
        if (callLogs != null && callLogs.size() > 0) {
            Iterator it = callLogs.iterator();
            while (it.hasNext()) {
                CallLog callLog = (CallLog) it.next();
                if (callLog != null) {
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(callLog.getCallId());
                }
            }
        }
        LogHelper.logDebug();
        Response callLogMarkAsReadResponse = new CallLogMarkAsReadResponse();
        String query = String.format("?jid=%s&readStatus=%s&callIds=%s", persona.getJidContactMethod().getAddress(), Boolean.valueOf(read), sb.toString());
        execute(new CallLogMarkAsReadGartabexRequest(urlHelper.getCallLogMarkAsReadUrl() + query, "PUT", null), callLogMarkAsReadResponse);
        callLogMarkAsReadResponse.getRawResponseBody();
        callLogMarkAsReadResponse.getResponseCode();
        LogHelper.logDebug();
    }

    /**
     * invitationJson is the request body, and the user's id selects the invite URL.
     */
    public final InviteResponse inviteUser(String invitationJson, User user) throws GartabexAuthorizationException {
        return (InviteResponse) execute(new InviteGartabexRequest(urlHelper.getInviteUrl(user.getUserId()), "POST", invitationJson, true, null), new InviteResponse());
    }

    /**
     * The timestamp is encoded as in fetchCallLogsSince, and -1 means no upper bound.
     */
    public final CallLogResponse fetchCallLogs(String jid, long olderThan) throws GartabexAuthorizationException {
        String format;
        if (olderThan != -1) {
            DateFormat format2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            format2.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                format = format2.format(new Date(olderThan));
                format = URLEncoder.encode(format, "UTF-8");
            } catch (UnsupportedEncodingException unused) {
                LogHelper.logError();
                format = null;
            }
        } else {
            format = null;
        }
        return (CallLogResponse) execute(new CallLogGartabexRequest(urlHelper.getCallLogsUrl(jid, format), "GET"), new CallLogResponse());
    }

    /**
     * Returns the named header together with a Connection: Keep-Alive header; execute passes
     * "Authorization" and the AuthState's header value.
     */
    public final GartabexRequest.Header[] buildAuthHeaders(String headerName, String headerValue) {
        return new GartabexRequest.Header[]{new GartabexRequest.Header(headerName, headerValue), new GartabexRequest.Header("Connection", "Keep-Alive")};
    }

    /**
     * Sends a PATCH with an empty DeviceLogout body; userId, deviceId and token are all placed in
     * the URL by urlHelper.
     */
    public final DeviceResponse logoutDevice(String userId, String deviceId, String token) throws GartabexAuthorizationException {
        return (DeviceResponse) execute(new LogoutRequest(urlHelper.getDeviceLogoutUrl(userId, deviceId, token), "PATCH", new LogoutRequest.DeviceLogout()), new DeviceResponse());
    }

    /**
     * Connectivity callback that marks the network as available.
     */
    @Override
    public final void networkConnected() {
        this.networkAvailable = true;
    }

    /**
     * Connectivity callback that marks the network as unavailable; no request here checks this
     * flag.
     */
    @Override
    public final void networkDisconnected() {
        this.networkAvailable = false;
    }

    /**
     * Reuses the persona request type against the user-with-personas URL, with the response parsed
     * as UserWithPersonasResponse.
     */
    public final UserWithPersonasResponse getUserWithPersonas() throws GartabexAuthorizationException {
        return (UserWithPersonasResponse) execute(new GetPersonaGartabexRequest(urlHelper.getUserWithPersonasUrl(), "GET"), new UserWithPersonasResponse());
    }
}
