/*
 * Fetches the locales in which numbers can be allocated for a country, requests a number in a
 * chosen locale, and reclaims numbers. Results reach listeners only as small Runnable notifiers
 * posted to the handler. fetchLocales blocks its caller and stores the grouped reply in two map
 * fields. allocateTptn runs on the executor, may divert the user to recaptcha, and on success
 * stores the number as a pending key; that key is reported when the user reload it starts calls
 * back onFetchUserCompleted. The listener list is guarded by its own monitor, pendingRequestKey is
 * written under lock, and destroy drops the collaborators and listeners.
 */
package tptn;

import app.api.ApiProvider;
import app.auth.AccountListener;
import app.locale.LocaleFetchListener;
import app.locale.LocaleManager;
import app.gartabex.GartabexApiClient;
import app.services.ConnectivityListener;
import app.services.TaskExecutor;
import app.settings.SettingsStore;
import com.gartabex.configuration.RemoteConfigService;
import com.gartabex.data.Persona;
import com.gartabex.data.Tptn;
import com.gartabex.data.impl.AvailableLocalesImpl;
import com.gartabex.data.impl.GetNewTPTNByLocaleIdValuesImpl;
import com.gartabex.data.impl.GetTptnByLocaleImpl;
import com.gartabex.exceptions.GartabexAuthorizationException;
import com.gartabex.network.requests.GetAvailableLocalesGartabexRequest;
import com.gartabex.network.requests.TptnReclaimGartabexRequest;
import com.gartabex.network.responses.EarningLedgerResponse;
import com.gartabex.network.responses.GetAvailableLocalesResponse;
import com.gartabex.network.responses.Response;
import com.gartabex.network.responses.TptnReclaimResponse;
import com.gartabex.user.UserService;
import com.gartabex.util.LogHelper;
import com.gartabex.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * The locale manager handles fetching available locales and allocating tptns
 */
public final class TptnManager implements LocaleManager, AccountListener, ConnectivityListener {

    public static final int defaultCode = 0;
    /**
     * Read on every allocation for the forced and enabled recaptcha switches.
     */
    public final RemoteConfigService remoteConfig;

    /**
     * Cast to GartabexApiClient wherever it is used. destroy sets it to null, and after that
     * fetchLocales and reclaimTptn skip their requests.
     */
    public ApiProvider api;
    public UserService userService;
    /**
     * Runs the work of allocateTptn; once the executor is shut down, allocateTptn returns at once.
     */
    public ExecutorService executor;
    /**
     * Every listener callback in this class goes through a Runnable posted here, at once or
     * delayed, and never through a direct call.
     */
    public TaskExecutor handler;

    // Empty, not null, until this manager fetched: the picker then fetches even when the static
    // lastFetchTime is fresh from another manager of the process.
    public HashMap<String, List<String>> localesByDivision = new HashMap<String, List<String>>();
    /**
     * Synchronized on itself for add, clear and each notify loop.
     */
    public final ArrayList<LocaleFetchListener> listeners;
    public SettingsStore settings;

    /**
     * Held while pendingRequestKey is written.
     */
    public final Object lock = new Object();
    /**
     * Phone number from the last successful allocation, kept until onFetchUserCompleted reports
     * it. It is null after that, or after destroy.
     */
    public String pendingRequestKey;
    /**
     * Available locale ids mapped to subdivision labels from this manager's last fetch. Each
     * fetchLocales call resets it to a new empty map.
     */
    public HashMap<String, String> localeSubdivisions = new HashMap<String, String>();

    /**
     * Static, so every manager in the process shares it. It is set to the clock only after a
     * successful 200 fetch has posted its notices, and destroy sets it back to 0.
     */
    public static long lastFetchTime = 0;

    /** reCAPTCHA tokens are valid for two minutes after they are issued. */
    public static final long RECAPTCHA_TOKEN_LIFETIME_MS = 2 * 60 * 1000L;
    /**
     * The last non-empty countryCode given to allocateTptn, with the clock time it was stored in
     * recaptchaTokenTime. Both are written on the executor thread and read by the getters below.
     */
    public String recaptchaToken;
    public long recaptchaTokenTime;

    /**
     * Registers itself as a user listener, so the user reload started after an allocation comes
     * back through onFetchUserCompleted or onFetchUserFailed.
     */
    public TptnManager(ApiProvider api, UserService userService, SettingsStore settings, RemoteConfigService remoteConfig, ExecutorService executor, TaskExecutor handler) {
        this.api = api;
        this.userService = userService;
        this.executor = executor;
        this.handler = handler;
        this.settings = settings;
        this.remoteConfig = remoteConfig;
        listeners = new ArrayList<LocaleFetchListener>();
        userService.addUserListener(this);
    }

    /**
     * Blocks the calling thread for the request. Both result fields are replaced with empty maps
     * first, so a failed or skipped fetch leaves them empty and does not keep the previous
     * country's data.
     */
    public final void fetchLocales(final String countryCode) {
        localesByDivision = new HashMap<String, List<String>>();
        localeSubdivisions = new HashMap<String, String>();
        // byDivision map contains String DivisionLabel as key, and
        // a list of the locale ids of that division
        HashMap<String, List<String>> byDivision = new HashMap<String, List<String>>();
        // Only locales whose getAvailable is true go into this map. A locale can therefore be
        // listed under its division and still have no subdivision entry.
        HashMap<String, String> byLocaleId = new HashMap<String, String>();
        Response localesResponse = null;
        try {
            // If api is null, or the response or its body is null, the method ends without
            // notifying any listener.
            if (api != null) {
                GartabexApiClient client = (GartabexApiClient) api;
                // api must be a GartabexApiClient, or this cast throws.
                localesResponse = (GetAvailableLocalesResponse) client.execute(
                        new GetAvailableLocalesGartabexRequest(client.urlHelper.getAvailableLocalesUrl(countryCode), "GET", null, false, null),
                        new GetAvailableLocalesResponse());
            }
            if (localesResponse != null) {
                AvailableLocalesImpl localesArray = (AvailableLocalesImpl) localesResponse.getResponseBody();
                if (localesArray != null) {
                    int responseCode = localesResponse.getResponseCode();
                    switch (responseCode) {
                        case 200:
                            // can be null
                            if (localesArray.tptnLocales != null && localesArray.tptnLocales.length > 0) {
                                final String requestedCountryCode = countryCode;

                                // An empty responseCountry falls back to the requested code. For
                                // example, a request for "us" whose reply names no country keeps
                                // locales whose country is "US", since the match below ignores
                                // case.
                                if ((localesArray.responseCountry == null) || (localesArray.responseCountry.length() <= 0)) {
                                    localesArray.responseCountry = requestedCountryCode;
                                }

                                for (int i = 0; i < localesArray.tptnLocales.length; i++) {
                                    if (localesArray.tptnLocales[i].getCountry().equalsIgnoreCase(localesArray.responseCountry)) {
                                        // if the division is already in byDivision
                                        if (byDivision.containsKey(localesArray.tptnLocales[i].getDivisionLabel())) {
                                            // add the new locale to the list of locales for that division
                                            byDivision.get(localesArray.tptnLocales[i].getDivisionLabel()).add(localesArray.tptnLocales[i].getLocaleId());
                                        }
                                        // else, add the new division to byDivision
                                        else {
                                            List<String> list = new ArrayList<String>();
                                            list.add(localesArray.tptnLocales[i].getLocaleId());
                                            byDivision.put(localesArray.tptnLocales[i].getDivisionLabel(), list);
                                        }
                                        if (localesArray.tptnLocales[i].getAvailable()) {
                                            byLocaleId.put(localesArray.tptnLocales[i].getLocaleId(), localesArray.tptnLocales[i].getSubdivisionLabel());
                                        }
                                    }
                                }
                                // sortedByKey returns a LinkedHashMap, which is a HashMap, so the
                                // cast holds and the field keeps the divisions in key order.
                                // Locale ids inside each list stay in reply order.
                                localesByDivision = (HashMap<String, List<String>>) sortedByKey(byDivision);
                                localeSubdivisions = byLocaleId;
                                // Posts finish notices, then success notices, before the timestamp
                                // is recorded. Listeners get the same map objects that the fields
                                // hold.
                                notifyLocalesFetched(localesByDivision, byLocaleId);
                                lastFetchTime = System.currentTimeMillis();
                                // Only this path sets lastFetchTime; every other outcome of the
                                // switch leaves it unchanged.
                                return;
                            } else {
                                // A 200 with no locales, or zero of them, is reported as a failure
                                // with a text code instead of a number.
                                notifyLocaleFailure("200: Null response");
                            }
                            break;
                        // 400, 500 and any other status are all reported with the numeric status
                        // as the code. Only the default branch logs first.
                        case 400:
                        case 500:
                            notifyLocaleFailure(responseCode);
                            break;
                        default:
                            LogHelper.logDebug();
                            notifyLocaleFailure(responseCode);
                            break;
                    }
                }
            }

        } catch (final GartabexAuthorizationException e) {
            LogHelper.logError();
            // Listeners hear the failure before the logout starts.
            notifyLocaleFailure("GartabexAuthorizationException");
            userService.logout();
        }
    }

    /**
     * Allocates a new tptn for the current persona in the given locale
     */
    public final void allocateTptn(final String locale, final String countryCode) {
        // After shutdown nothing is queued, so no finish or failure notice is posted for this
        // request.
        if (executor.isShutdown()) return;
        executor.execute(new Runnable() {
            public void run() {
                final String updatedLocale = locale;
                // The recaptcha dialog's token arrives in the country code argument.
                if (!StringUtils.isEmpty(countryCode)) {
                    // The value is stored before the gates and persona checks below, so it is kept
                    // even when no request is sent.
                    recaptchaToken = countryCode;
                    recaptchaTokenTime = System.currentTimeMillis();
                }
                final UserService userService1 = userService;
                // Stays empty when no user is logged in. The check further down then ends the
                // task, but only after the recaptcha gates have run.
                String newPersonaId = "";
                if (userService1 != null && userService1.isLoggedIn()) {
                    newPersonaId = userService.getUser().getCurrentPersona().getId();
                }
                // Stays null when no user is logged in, and is then sent that way.
                String personaAlias = null;
                final UserService userService2 = userService;
                if (userService2 != null && userService2.isLoggedIn()) {
                    personaAlias = settings.getPersonaAlias(userService.getUser().getCurrentPersona());
                }
                String pushToken = settings.getFcmToken();
                LogHelper.logDebug();
                // Three gates send the user to recaptcha instead of the server whenever
                // countryCode is empty: a missing push token, recaptcha forced for numbers
                // (nptn_settings_force_recaptcha), or recaptcha enabled in remote config. Each
                // posts RecaptchaNotifier after 700 ms.
                if (pushToken == null || pushToken.length() == 0) {
                    if (countryCode == null || countryCode.length() == 0) {
                        LogHelper.logDebug();
                        scheduleRecaptchaRequest(TptnManager.this);
                        return;
                    }
                }
                if (remoteConfig.isRecaptchaForced()) {
                    if (countryCode == null || countryCode.length() == 0) {
                        LogHelper.logDebug();
                        scheduleRecaptchaRequest(TptnManager.this);
                        return;
                    }
                }
                if ((remoteConfig.isRecaptchaEnabled()) && (StringUtils.isEmpty(countryCode))) {
                    LogHelper.logDebug();
                    scheduleRecaptchaRequest(TptnManager.this);
                    return;
                }
                // Checked only once every recaptcha gate has passed. Nothing in this code notifies
                // the anonymous Runnable's monitor, so wait(500) returns after about 500 ms; then
                // a 403 is reported without contacting the server.
                if (settings.isForceInvalidPushToken()) {
                    LogHelper.logDebug();
                    synchronized (this) {
                        try {
                            this.wait(500);
                        } catch (Exception e) {
                            LogHelper.logError();
                        }
                    }
                    notifyTptnFailure(TptnManager.this, 403, "isForceInvalidPushToken");
                    return;
                }
                // A missing persona id or locale ends the task with no finish or failure notice to
                // any listener.
                if (newPersonaId == null || newPersonaId.length() <= 0 || updatedLocale == null || updatedLocale.length() <= 0) {
                    return;
                }
                LogHelper.logDebug();
                Response response = null;
                try {
                    // Sends the locale, the alias, countryCode, the push token and the fixed
                    // platform string "google".
                    response = ((GartabexApiClient) api).getNewTptnByLocaleId(newPersonaId,
                            new GetNewTPTNByLocaleIdValuesImpl(updatedLocale, personaAlias, countryCode, pushToken, "google")
                    );
                } catch (GartabexAuthorizationException e) {
                    // Reports a text code with an empty message, so listeners hear of the failure
                    // before the logout.
                    notifyTptnFailure(TptnManager.this, "GartabexAuthorizationException", "");
                    e.printStackTrace();
                    userService.logout();
                    return;
                }

                // Only 201 counts as success. A 201 with no body or an empty number fails with the
                // status and a fixed message. Any other status fails with the message from the
                // server's error response.
                if (response.getResponseCode() == 201) {
                    if (response.getResponseBody() != null) {
                        GetTptnByLocaleImpl tptn = (GetTptnByLocaleImpl) response.getResponseBody();
                        if (tptn.getPhoneNumber() != null && tptn.getPhoneNumber().length() > 0) {
                            // The number is the key of the pending request: the user reload
                            // below reports it through onFetchUserCompleted. The reload runs
                            // before listeners are notified, and the finish notice is posted
                            // ahead of the success notice.
                            synchronized (lock) {
                                pendingRequestKey = tptn.getPhoneNumber();
                            }
                            userService.fetchUserNow(null);
                            String phoneNumber = tptn.getPhoneNumber();
                            notifyTptnFinish();
                            synchronized (listeners) {
                                for (LocaleFetchListener listener : listeners) {
                                    // These are posted after the finish notices from
                                    // notifyTptnFinish, one per listener, all with the same
                                    // number.
                                    handler.post(new TptnByLocaleSuccessNotifier(listener, phoneNumber));
                                }
                            }
                            return;
                        } else {
                            notifyTptnFailure(TptnManager.this, response.getResponseCode(), "201: No tptn sent");
                            return;
                        }
                    } else {
                        notifyTptnFailure(TptnManager.this, response.getResponseCode(), "201: No tptn sent");
                        return;
                    }
                } else {
                    LogHelper.logDebug();
                    notifyTptnFailure(TptnManager.this, response.getResponseCode(), response.getErrorResponse().getMessage());
                }
            }
        });
    }

    @Override
    public String getRecaptchaToken() {
        return recaptchaToken;
    }

    @Override
    public boolean isRecaptchaTokenExpired() {
        // For example, a token stored at time T is still valid at T + 120000 ms and expired from T
        // + 120001 ms. With no token ever stored the time is 0, so it reads as expired.
        return System.currentTimeMillis() - recaptchaTokenTime > RECAPTCHA_TOKEN_LIFETIME_MS;
    }

    // Sorts entries by key in ascending order
    public static Map sortedByKey(Map map) {
        List list = new LinkedList(map.entrySet());
        Collections.sort(list, new LocaleKeyComparator());

        Map result = new LinkedHashMap();
        for (Map.Entry entry : (List<Map.Entry>) list) {
            result.put((String) entry.getKey(), (List) entry.getValue());
        }
        return result;
    }

    /**
     * Posts one RecaptchaNotifier 700 ms later, not one per listener. It reads the listener list
     * when it runs, so the listeners registered at that moment are the ones asked. No finish
     * notice is posted.
     */
    public static void scheduleRecaptchaRequest(final TptnManager manager) {
        synchronized (manager.listeners) {
            manager.handler.postDelayed(new RecaptchaNotifier(manager), 700L);
        }
    }

    /**
     * Finish notices go to every listener before any failure notice. The code is an Integer status
     * or a text tag.
     */
    public static void notifyTptnFailure(TptnManager manager, Object code, String message) {
        manager.notifyTptnFinish();
        synchronized (manager.listeners) {
            for (LocaleFetchListener listener : manager.listeners) {
                manager.handler.post(new TptnByLocaleFailureNotifier(listener, code, message));
            }
        }
    }

    @Override
    public void destroy() {
        // Resetting the static time affects every manager in the process. Afterwards the
        // collaborators are null, listeners are dropped and any pending key is forgotten, so no
        // TptnSuccessNotifier follows a reload that is still running.
        TptnManager.lastFetchTime = 0L;
        api = null;
        userService = null;
        executor = null;
        handler = null;
        synchronized (listeners) {
            listeners.clear();
        }
        synchronized (lock) {
            pendingRequestKey = null;
        }
    }

    /**
     * contains uses equals, so a listener added twice is still notified only once per event.
     */
    public final void addListener(LocaleFetchListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public final void notifyTptnFinish() {
        synchronized (listeners) {
            for (final LocaleFetchListener listener : listeners) {
                handler.post(new TptnFinishNotifier(listener));
            }
        }
    }

    /**
     * Finish notices go out first, then one LocaleSuccessNotifier per listener, all sharing the
     * given maps.
     */
    public final void notifyLocalesFetched(final HashMap<String, List<String>> localesByDivision, final HashMap<String, String> localeSubdivisions) {
        notifyLocaleFinish();
        synchronized (listeners) {
            for (final LocaleFetchListener listener : listeners) {
                handler.post(new LocaleSuccessNotifier(listener, localesByDivision, localeSubdivisions));
            }
        }
    }

    public final void notifyLocaleFinish() {
        synchronized (listeners) {
            for (final LocaleFetchListener listener : listeners) {
                handler.post(new LocaleFinishNotifier(listener));
            }
        }
    }

    /**
     * The code is an Integer status or a text such as "200: Null response"; finish notices are
     * posted before any failure notice.
     */
    public final void notifyLocaleFailure(final Object code) {
        notifyLocaleFinish();
        synchronized (listeners) {
            for (final LocaleFetchListener listener : listeners) {
                handler.post(new LocaleFailureNotifier(listener, code));
            }
        }
    }

    @Override
    public void onFetchUserCompleted(String tag) {
        // Acts only while an allocation's number is pending, so user reloads started elsewhere
        // post nothing. Each listener gets the tag as personaId and the number as requestKey; the
        // key is then cleared under lock, inside the listeners monitor, so the number is reported
        // once.
        if (!StringUtils.isEmpty(pendingRequestKey)) {
            synchronized (this) {
            }
            synchronized (listeners) {
                for (LocaleFetchListener listener : listeners) {
                    handler.post(new TptnSuccessNotifier(listener, tag, pendingRequestKey));
                }
                synchronized (lock) {
                    pendingRequestKey = null;
                }
            }
        }
    }

    @Override
    public void onFetchUserFailed(String tag) {
        LogHelper.logDebug();
        // Failure takes the success path, and the tag is passed where a persona id is expected.
        this.onFetchUserCompleted(tag);
    }

    /**
     * Reclaims a tptn
     *
     * @param persona
     * @param tptn
     */
    public final boolean reclaimTptn(Persona persona, Tptn tptn) {
        // Synchronous: it blocks for the POST, whose URL carries the persona and tptn ids and
        // whose body is empty. It returns true only for status 200, and false without a request
        // when api is null.
        Response response = null;
        if (api != null) {
            GartabexApiClient client = (GartabexApiClient) api;
            TptnReclaimGartabexRequest request = new TptnReclaimGartabexRequest(client.urlHelper.getTptnReclaimUrl(persona.getId(),
                    tptn.getId()), "POST", "");
            // If the call throws an authorization error, response keeps this empty object and its
            // code decides the result. The logout that follows goes through the client's
            // userService, not this manager's field.
            response = new TptnReclaimResponse();
            try {
                response = (TptnReclaimResponse) client.execute(request, response);
            } catch (GartabexAuthorizationException e) {
                e.printStackTrace();
                client.userService.logout();
            }
        }
        return response != null && response.getResponseCode() == 200;
    }

    /**
     * Every callback from here to the end of the class does nothing; of the user callbacks, only
     * user-fetch completion and failure above take any action.
     */
    @Override
    public void onMatchableDeleted() {
    }

    @Override
    public void onErrorDeletingMatchable() {
    }

    @Override
    public void onAvatarUploadSuccess(Object tag) {
    }

    @Override
    public void onAvatarUploadFailed(int errorCode, Object tag) {
    }

    @Override
    public void onDeviceDeregistered() {
    }

    @Override
    public void onUserBalanceUpdated() {
    }

    @Override
    public void onLedgerUpdated(List<EarningLedgerResponse.BalanceLedger> balanceLedgerList) {
    }

    @Override
    public void onUserDeviceUpdateComplete() {
    }

    @Override
    public void onUserDeviceUpdateFailed(int statusCode) {
    }
}
