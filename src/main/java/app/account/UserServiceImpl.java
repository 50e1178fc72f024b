/*
 * Turns the server's user-with-personas payload into the app's User model and keeps it current
 * through login, reload, name and avatar edits, balance and ledger fetches, matchable deletion,
 * password change and device push registration. Most requests run as executor tasks that cast
 * apiClient to GartabexApiClient, and most answer a GartabexAuthorizationException by logging out
 * instead of posting a failure. createUserFromResponse is the shared builder behind the logins and
 * reloads here, and it sets currentUser and the last logged-in persona itself. personaFactory must
 * be assigned before any user is built, and destroy leaves the service unusable.
 */
package app.account;

import android.os.Build;

import com.google.gson.Gson;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Matchable;
import com.gartabex.data.Persona;
import com.gartabex.data.Tptn;
import com.gartabex.data.User;
import com.gartabex.data.Verification;
import com.gartabex.data.impl.BalanceImpl;
import com.gartabex.data.impl.ChangePassword;
import com.gartabex.data.impl.ContactMethodImpl;
import com.gartabex.data.impl.EntitlementImpl;
import com.gartabex.data.impl.ImageUpload;
import com.gartabex.data.impl.MatchableImpl;
import com.gartabex.data.impl.PersonaImpl;
import com.gartabex.data.impl.TptnImpl;
import com.gartabex.data.impl.UpdateNamePersonaImpl;
import com.gartabex.data.impl.UserImpl;
import com.gartabex.data.impl.VerificationImpl;
import com.gartabex.exceptions.GartabexAuthorizationException;
import com.gartabex.multimedia.ImageLoaderService;
import com.gartabex.network.UrlHelper;
import com.gartabex.network.requests.ChangePasswordGartabexRequest;
import com.gartabex.network.requests.DeleteMatchableGartabexRequest;
import com.gartabex.network.requests.EarningLedgerRequest;
import com.gartabex.network.requests.RefreshBalanceGartabexRequest;
import com.gartabex.network.requests.UpdateAvatarUrlGartabexRequest;
import com.gartabex.network.requests.UpdateNamePersonaGartabexRequest;
import com.gartabex.network.requests.UserMatchableGartabexRequest;
import com.gartabex.network.responses.ChangePasswordResponse;
import com.gartabex.network.responses.LegacyTicketResponse;
import com.gartabex.network.responses.DeleteMatchableResponse;
import com.gartabex.network.requests.DeviceGartabexRequest;
import com.gartabex.network.responses.DeviceListResponse;
import com.gartabex.network.responses.DeviceResponse;
import com.gartabex.network.responses.EarningLedgerResponse;
import com.gartabex.network.responses.RefreshBalanceResponse;
import com.gartabex.network.responses.UpdateAvatarUrlResponse;
import com.gartabex.network.responses.UpdateNamePersonaResponse;
import com.gartabex.network.responses.UserMatchableResponse;
import com.gartabex.network.responses.UserWithPersonasResponse;
import com.gartabex.user.UserService;
import com.gartabex.util.JidUtil;
import com.gartabex.util.LogHelper;
import com.gartabex.util.StringUtils;

import app.ads4.AppInfo;
import app.api.ApiProvider;
import app.auth.AccountListener;
import app.auth.AuthListener;
import app.auth.RegistrationListener;
import app.auth.SocialMigrationListener;
import app.auth.providers.CasstTokenProvider;
import app.auth.providers.TpAuthProvider;
import app.contacts.ContactManager;
import app.contacts.api.ContactService;
import app.core.ClientSessionManager;
import app.events.ElretecListener;
import app.elretec.ImageLoaderWrapperImpl;
import app.gartabex.GartabexApiClient;
import app.services.AppServices.LifecycleListener;
import app.services.ConnectivityListener;
import app.services.TaskExecutor;
import app.settings.SettingsStore;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutorService;

/**
 * Account service that keeps the loaded User in currentUser, runs network calls on executor and
 * reports results to listeners. Most results reach listeners through callbackPoster, so listener
 * code runs later and on the poster's thread, not on the executor thread. userListeners,
 * passwordListeners and loginListeners are locked on the list itself whenever they are read or
 * changed.
 */
public final class UserServiceImpl implements UserService, ConnectivityListener, LifecycleListener {
    /**
     * createUserFromResponse replaces it on each successful build, and logout and destroy set it
     * to null. Executor tasks and posted callbacks read it without a lock, and isLoggedIn only
     * tests it for null.
     */
    public User currentUser;
    public final String TAG = UserServiceImpl.class.getSimpleName();
    /**
     * Notifications go through post, so listener code runs on the poster's thread rather than on
     * the executor. The one exception is the direct onDeviceDeregistered calls in
     * onCreateComplete.
     */
    public TaskExecutor callbackPoster;
    public ClientSessionManager sessionManager;
    /**
     * It is declared as ApiProvider, but every request path casts it to GartabexApiClient. Any
     * other implementation fails with ClassCastException at the first call.
     */
    public ApiProvider apiClient;
    public SettingsStore preferences;
    /**
     * Most public request methods check isShutdown first. When it is shut down they do nothing at
     * all, not even post a failure notification.
     */
    public ExecutorService executor;
    public ImageLoaderService imageLoader;
    /**
     * addUserListener skips a listener already present by equals, so each listener gets one
     * notifier per event.
     */
    public final ArrayList<AccountListener> userListeners;
    /**
     * Only changePassword outcomes go here: success posts PasswordChangedNotifier and errors post
     * PasswordChangeResultNotifier.
     */
    public final ArrayList<ElretecListener> passwordListeners;
    /**
     * addListener does not check for duplicates. A listener added twice receives every login
     * callback twice and needs two removeListener calls.
     */
    public final ArrayList<AuthListener> loginListeners;
    public final UrlHelper urlHelper;
    /**
     * createUserFromResponse casts it to ContactManager and asks it for a persona object per jid.
     * The constructor leaves it null, so it must be assigned before any user is built.
     */
    public ContactService personaFactory;
    /**
     * After each successful fetchUserNow it is told which contact methods are blocked.
     */
    public final ContactBlockManager blockedContactStore;
    /**
     * Paging state shared by fetchEarningLedger tasks. Integer.MAX_VALUE means more pages may
     * follow. 0 means the last page was reached, and further calls return a null ledger until a
     * call with index 0 resets it.
     */
    public int nextPage = Integer.MAX_VALUE;
    public Gson gson = new Gson();

    /**
     * Stores the collaborators and starts with three empty listener lists. currentUser and
     * personaFactory stay null until set elsewhere.
     */
    public UserServiceImpl(ClientSessionManager sessionManager, ApiProvider apiClient, SettingsStore
            preferences, TaskExecutor callbackPoster, ExecutorService executor, ImageLoaderService imageLoader, UrlHelper urlHelper, ContactBlockManager blockedContactStore) {
        this.sessionManager = sessionManager;
        this.loginListeners = new ArrayList<>();
        this.userListeners = new ArrayList<>();
        this.passwordListeners = new ArrayList<>();
        this.apiClient = apiClient;
        this.preferences = preferences;
        this.callbackPoster = callbackPoster;
        this.executor = executor;
        this.imageLoader = imageLoader;
        this.urlHelper = urlHelper;
        this.blockedContactStore = blockedContactStore;
    }

    /**
     * The return value only says whether a user fetch was queued: true when preferences, executor
     * and apiClient are set and the executor is running. The outcome arrives later through
     * loginListeners. That is onLoginSuccess, or login failed with the server's response code, or
     * with 0 when personas were present but no user could be built. An authorization error logs
     * out through logout.
     */
    @Override
    public final boolean fetchUserForLogin() {
        // Returns false without queueing when any of the three is null or the executor is shut
        // down, so a false result also means no listener will be told anything.
        if (preferences != null && executor != null && apiClient != null && !(executor.isShutdown())) {
            if (!executor.isShutdown()) {
                this.executor.execute(new Runnable() {
                    @Override // java.lang.Runnable
                    public final void run() {
                        UserWithPersonasResponse userResponse;
                        try {
                            // The authorization error path only logs out. loginListeners then get
                            // the logged-out notification from logout, not a login failure.
                            userResponse = ((GartabexApiClient) UserServiceImpl.this.apiClient).getUserWithPersonas();
                        } catch (GartabexAuthorizationException e) {
                            e.printStackTrace();
                            UserServiceImpl.this.logout();
                            return;
                        }
                        // A body with at least one persona counts as a login, and anything else
                        // fails with the HTTP code. So an empty personas array can report a
                        // success code such as 200 as a failure.
                        if (userResponse.getResponseBody() != null && userResponse.getResponseBody().getPersonas() != null && userResponse.getResponseBody().getPersonas().length >= 1) {
                            User user = UserServiceImpl.this.createUserFromResponse(userResponse);
                            // The JSON is cached before user is checked for null, so the cache is
                            // written even if the login then fails with code 0.
                            UserServiceImpl.this.cacheUserResponse(userResponse);
                            if (user != null) {
                                UserServiceImpl.this.currentUser = user;
                                synchronized (UserServiceImpl.this.loginListeners) {
                                    Iterator it = UserServiceImpl.this.loginListeners.iterator();
                                    while (it.hasNext()) {
                                        final AuthListener listener = (AuthListener) it.next();
                                        // Each posted runnable reads currentUser only when it
                                        // runs. It hands over whatever user is current at that
                                        // moment, not necessarily the one built here.
                                        UserServiceImpl.this.callbackPoster.post(new Runnable() {
                                            @Override // java.lang.Runnable
                                            public final void run() {
                                                listener.onLoginSuccess(UserServiceImpl.this.currentUser);
                                            }
                                        });
                                    }
                                }
                                return;
                            }
                            UserServiceImpl.notifyLoginFailed(UserServiceImpl.this, 0);
                            return;
                        }
                        UserServiceImpl.notifyLoginFailed(UserServiceImpl.this, userResponse.getResponseCode());
                    }
                });
            }
            return true;
        }
        return false;
    }

    /**
     * Posts one FetchUserCompletedNotifier per account listener while holding the list's lock.
     * message may be null or empty, as it is from uploadAvatar and refreshUserBalance.
     */
    public final void notifyFetchUserCompleted(String message) {
        synchronized (this.userListeners) {
            Iterator<AccountListener> it = this.userListeners.iterator();
            while (it.hasNext()) {
                this.callbackPoster.post(new FetchUserCompletedNotifier(it.next(), message));
            }
        }
    }

    /**
     * loginListeners is locked while it is iterated here.
     */
    public static void notifyLoginFailed(UserServiceImpl receiver, int responseCode) {
        // Each login listener gets a LoginFailedNotifier carrying responseCode; 0 marks a user
        // that could not be built.
        synchronized (receiver.loginListeners) {
            Iterator<AuthListener> it = receiver.loginListeners.iterator();
            while (it.hasNext()) {
                receiver.callbackPoster.post(new LoginFailedNotifier(it.next(), responseCode));
            }
        }
    }

    /**
     * Adds one BalanceImpl per non-null entry to impl through addBalance, copying credit type,
     * currency type, both dates, value and balance type. A null impl or array does nothing.
     */
    public final void addBalances(UserImpl impl, UserWithPersonasResponse.Balance[] balances) {
        LogHelper.logDebug();
        if (impl == null || balances == null) {
            return;
        }
        for (UserWithPersonasResponse.Balance balance : balances) {
            if (balance != null) {
                gson.toJson(balance);
                LogHelper.logDebug();
                impl.addBalance(new BalanceImpl(balance.getCreditType(), balance.getCurrencyType(), balance.getCreatedDate(), balance.getLastModifiedDate(), balance.getValue(), balance.getBalanceType()));
            }
        }
    }

    @Override
    public final void updateDevice(User user, String versionName, int versionCode, String deviceName, String pushToken, String
            pushType, String pushProvider) {
        // All arguments and this service go to a DeviceUpdateTask on the executor. A shut-down
        // executor drops the request silently.
        if (!executor.isShutdown()) {
            executor.execute(new DeviceUpdateTask(UserServiceImpl.this, versionName, versionCode, deviceName, pushToken, pushType, pushProvider, user));
        }
    }

    /**
     * Sends the new name by PATCH. On success fetchUser(message) reloads the user, and
     * listeners get onFetchUserCompleted(message); otherwise they get
     * onFetchUserFailed(message). currentUser must have a current persona.
     */
    @Override
    public final void updatePersonaName(final String firstName, final String lastName, final String
            message) {
        if (!executor.isShutdown()) {
            executor.execute(new Runnable() {
                @Override // java.lang.Runnable
                public final void run() {
                    // The task reads currentUser only when it runs, so the persona's URL is taken
                    // from the user current at that time.
                    UpdateNamePersonaImpl personaName = new UpdateNamePersonaImpl(firstName, lastName);
                    String url = ((PersonaImpl) currentUser.getCurrentPersona()).getSelfUrl();
                    // A missing or empty self URL falls back to the base URL, a slash and the
                    // persona id: base B and id 42 give B/42.
                    if (url == null || url.length() == 0) {
                        url = urlHelper.getBaseUrl() + "/" + currentUser.getCurrentPersona().getId();
                    }
                    UpdateNamePersonaResponse response;
                    try {
                        response = (UpdateNamePersonaResponse) ((GartabexApiClient) apiClient).execute(new UpdateNamePersonaGartabexRequest(url, "PATCH", personaName, true, null), new UpdateNamePersonaResponse());
                    } catch (GartabexAuthorizationException e) {
                        e.printStackTrace();
                        UserServiceImpl.this.logout();
                        return;
                    }
                    // A null response or a non-success code reports failure with message. On
                    // success fetchUser queues a second task, so the completion callback only
                    // arrives after the user is reloaded.
                    if (response == null || !UserServiceImpl.this.urlHelper.isSuccessCode(response.getResponseCode())) {
                        UserServiceImpl.this.notifyFetchUserFailed(message);
                    } else {
                        UserServiceImpl.this.fetchUser(message);
                    }
                }
            });
        }
    }

    /**
     * Only a non-null body is serialized to JSON with a fresh Gson and stored; a null body keeps
     * whatever cache was there. logout clears the cache by storing null.
     */
    public final void cacheUserResponse(UserWithPersonasResponse response) {
        if (response.getResponseBody() != null) {
            Gson jsonSerializer = new Gson();
            String data = jsonSerializer.toJson(response.getResponseBody());
            preferences.setCachedUserJson(data);
        }
    }

    /**
     * Posts a FetchUserFailedNotifier carrying message to each account listener while holding the
     * list's lock.
     */
    public final void notifyFetchUserFailed(String message) {
        synchronized (userListeners) {
            for (AccountListener listener : userListeners) {
                callbackPoster.post(new FetchUserFailedNotifier(listener, message));
            }
        }
    }

    /**
     * failedCode 1 or 2 comes from uploadAvatar; callbackData is passed back to listeners
     * unchanged.
     */
    public final void notifyAvatarUploadFailed(final int failedCode, final Object callbackData) {
        // Posts one AvatarUploadFailedNotifier per account listener while holding the list's lock.
        synchronized (userListeners) {
            for (AccountListener listener : userListeners) {
                callbackPoster.post(new AvatarUploadFailedNotifier(listener, failedCode, callbackData));
            }
        }
    }

    @Override
    public final User createUserFromResponse(UserWithPersonasResponse response) {
        // getResponseBody must be non-null, since every field below is read from it. The callers
        // in this class check it first.
        UserWithPersonasResponse.Persona primary = response.getResponseBody().getPrimaryPersona();
        UserWithPersonasResponse.Persona[] personas = response.getResponseBody().getPersonas();
        ArrayList<PersonaImpl> personasList = new ArrayList<>();
        if (primary != null) {
            // The primary persona gets every profile field, including the handle as user name, and
            // its TPTN numbers. The other personas below get fewer fields.
            PersonaImpl primaryPersona = (PersonaImpl) ((ContactManager) personaFactory).findOrCreateContact(primary.getJid(), null, 3, null);
            primaryPersona.setFirstName(primary.getFirstName());
            primaryPersona.setLastName(primary.getLastName());
            primaryPersona.setDisplayName(primary.getDisplayName());
            primaryPersona.setAvatarUrl(primary.getAvatarUrl());
            primaryPersona.setSex(primary.getSex());
            primaryPersona.setUserName(primary.getHandle());
            primaryPersona.setId(primary.getId());
            // TPTN contact methods and the persona's numbers are rebuilt from scratch, in the
            // server's order (current number first), so numbers the server no longer lists
            // disappear. Only numbers whose status matches ALLOCATED or RECLAIMED, ignoring case,
            // are added back.
            primaryPersona.removeAllTptnContactMethods();
            primaryPersona.getTptns().clear();
            if (primary.getTptns() != null) {
                synchronized (primary.getTptns()) {
                    for (int i = 0; i < primary.getTptns().length; i++) {
                        UserWithPersonasResponse.Tptn tptn = primary.getTptns()[i];
                        tptn.getStatus();
                        LogHelper.logDebug();
                        // getStatus is dereferenced here, so a number with a null status throws
                        // NullPointerException and aborts the whole build.
                        if (tptn.getStatus().equalsIgnoreCase(Tptn.Status.ALLOCATED.toString()) || tptn.getStatus().equalsIgnoreCase(Tptn.Status.RECLAIMED.toString())) {
                            primaryPersona.addContactMethod(new ContactMethodImpl(tptn.getPhoneNumber(), ContactMethod.ContactMethodType.TPTN, primaryPersona, null));
                            TptnImpl entry = new TptnImpl(tptn.getId(), tptn.getCreatedDate(), tptn.getLastModifiedDate(), tptn.getPhoneNumber(), tptn.getCountry(), tptn.getCarrier(), tptn.getLastUse(), tptn.getStatus());
                            // The persona object is reused across loads; its list is cleared
                            // above, so repeated loads do not add the same Tptn twice.
                            if (!primaryPersona.getTptns().contains(entry)) {
                                primaryPersona.addTptn(entry);
                            }
                        }
                    }
                }
            }
            // When present, the primary persona is always first in personasList.
            personasList.add(primaryPersona);
        }
        // Without a personas array nothing is built and currentUser is untouched, but the primary
        // persona object has already been updated above.
        if (personas == null) {
            return null;
        }
        for (int i = 0; i < personas.length; i++) {
            UserWithPersonasResponse.Persona currentPersona = personas[i];
            // These personas get names, display name, avatar, sex and id, but not the handle or
            // TPTN numbers.
            PersonaImpl persona = (PersonaImpl) ((ContactManager) personaFactory).findOrCreateContact(currentPersona.getJid(), null, 3, null);
            persona.setFirstName(currentPersona.getFirstName());
            persona.setLastName(currentPersona.getLastName());
            persona.setDisplayName(currentPersona.getDisplayName());
            persona.setAvatarUrl(currentPersona.getAvatarUrl());
            persona.setSex(currentPersona.getSex());
            currentPersona.getId();
            LogHelper.logDebug();
            persona.setId(currentPersona.getId());
            // contains uses equals, so a persona equal to one already listed, such as the primary
            // when the server repeats it, is added only once.
            if (!personasList.contains(persona)) {
                personasList.add(persona);
            }
        }
        // Personas, entitlements, subscriptions, balances, matchables, verifications and the block
        // list are attached to this new UserImpl in that order.
        UserImpl result = new UserImpl(response.getResponseBody().getId(), response.getResponseBody().getCreatedDate(), response.getResponseBody().getCountry(), personasList, 0, response.getResponseBody().getLocale(), response.getResponseBody().getDateOfBirth());
        result.setNetwork(response.getResponseBody().getNetwork());
        UserWithPersonasResponse.User user = response.getResponseBody();
        // Each entitlement is copied field by field; a null or empty array adds none.
        if (user.getEntitlements() != null && user.getEntitlements().length >= 1) {
            for (int i3 = 0; i3 < user.getEntitlements().length; i3++) {
                UserWithPersonasResponse.Entitlement entitlement = user.getEntitlements()[i3];
                result.addEntitlement(new EntitlementImpl(entitlement.getCode(), entitlement.getSkuName(), entitlement.getSkuId(), entitlement.getCreatedDate(), entitlement.getLastModifiedDate(), entitlement.getExpirationDate()));
            }
        }
        UserWithPersonasResponse.User user2 = response.getResponseBody();
        if (user2.getSubscriptions() != null && user2.getSubscriptions().length >= 1) {
            for (int i4 = 0; i4 < user2.getSubscriptions().length; i4++) {
                result.addSubscription(user2.getSubscriptions()[i4]);
            }
        }
        UserWithPersonasResponse.User user3 = response.getResponseBody();
        if (user3.getBalances() != null && user3.getBalances().length >= 1) {
            addBalances(result, user3.getBalances());
        }
        result.setCurrency(response.getResponseBody().getCurrency());
        UserWithPersonasResponse.Credential credential = response.getResponseBody().getCredential();
        // getMatchables must not be null, since it is iterated without a check. credential must be
        // present whenever any matchable exists, because each entry is compared with its username.
        for (UserWithPersonasResponse.Matchable rawMatchable : response.getResponseBody().getMatchables()) {
            Matchable.MatchableType type = null;
            // A value equal to the credential's username is EMAIL_PRIMARY whatever its type.
            // Otherwise the type is matched in lower case, so Phone or PHONE becomes PSTN, and any
            // other type leaves type null.
            if (rawMatchable.getValue().equals(credential.getUsername())) {
                type = Matchable.MatchableType.EMAIL_PRIMARY;
            } else if (rawMatchable.getType() != null) {
                String typeName = rawMatchable.getType();
                String lowerCaseType = typeName.toLowerCase();
                if ("phone".equals(lowerCaseType)) {
                    type = Matchable.MatchableType.PSTN;
                } else if ("tptn".equals(lowerCaseType)) {
                    type = Matchable.MatchableType.TPTN;
                } else if ("email".equals(lowerCaseType)) {
                    type = Matchable.MatchableType.EMAIL;
                } else if ("handle".equals(lowerCaseType)) {
                    type = Matchable.MatchableType.USER_NAME;
                }
            }
            // Entries with an unrecognized type or a null status are dropped. A status other than
            // new, verified or deleted keeps the entry, with a null status.
            if (type != null && rawMatchable.getStatus() != null) {
                MatchableImpl matchableImpl = new MatchableImpl(rawMatchable.getValue(), type);
                String rawStatus = rawMatchable.getStatus();
                String status = rawStatus.toLowerCase();
                Matchable.MatchableStatus matchableStatus = null;
                if ("new".equals(status)) {
                    matchableStatus = Matchable.MatchableStatus.NEW;
                } else if ("verified".equals(status)) {
                    matchableStatus = Matchable.MatchableStatus.VERIFIED;
                } else if ("deleted".equals(status)) {
                    matchableStatus = Matchable.MatchableStatus.DELETED;
                }
                matchableImpl.setStatus(matchableStatus);
                result.addMatchable(matchableImpl);
            }
        }
        UserWithPersonasResponse.User user4 = response.getResponseBody();
        if (user4.getVerifications() != null && user4.getVerifications().length >= 1) {
            for (int i = 0; i < user4.getVerifications().length; i++) {
                UserWithPersonasResponse.PersonaVerification verificationEntry = user4.getVerifications()[i];
                Verification.VerificationType verificationType = null;
                // Verifications use the same username rule, but only the phone and email types are
                // mapped. An entry with no match is still added, with a null type.
                if (verificationEntry.getValue().equals(credential.getUsername())) {
                    verificationType = Verification.VerificationType.EMAIL_PRIMARY;
                } else if (verificationEntry.getVerificationType() != null) {
                    String lowerCaseType = verificationEntry.getVerificationType().toLowerCase();
                    if ("phone".equals(lowerCaseType)) {
                        verificationType = Verification.VerificationType.PSTN;
                    } else if ("email".equals(lowerCaseType)) {
                        verificationType = Verification.VerificationType.EMAIL;
                    }
                }
                result.addVerification(new VerificationImpl(verificationEntry.getId(), verificationEntry.getValue(), verificationType, verificationEntry.isVerified(), verificationEntry.getCreatedDate(), verificationEntry.getLastModifiedDate()));
            }
        }
        UserWithPersonasResponse.User user5 = response.getResponseBody();
        // Only the first blocked-jid entry's list is used. A missing or empty array gives an empty
        // list rather than null, and fetchUserNow later hands that list to markBlocked.
        if (user5.getBlockedJids() != null && user5.getBlockedJids().length >= 1) {
            user5.getBlockedJids()[0].getBlockList();
            LogHelper.logDebug();
            result.setBlockedContactMethods(Arrays.asList(user5.getBlockedJids()[0].getBlockList()));
        } else {
            result.setBlockedContactMethods(new ArrayList<>());
            user5.getBlockedJids();
            LogHelper.logDebug();
        }
        // getCurrentPersona must not be null here. Each non-null contact method of that persona is
        // pointed at that persona object.
        List<ContactMethod> methods = result.getCurrentPersona().getContactMethods();
        Persona persona2 = result.getCurrentPersona();
        if (methods != null) {
            for (ContactMethod method : methods) {
                if (method != null) {
                    ((ContactMethodImpl) method).setPersona(persona2);
                }
            }
        }
        // The current persona is saved as the last logged-in one and the user becomes currentUser
        // here, so callers see the new user before they assign it themselves.
        preferences.setLastLoggedInPersona(result.getCurrentPersona());
        currentUser = result;
        return result;
    }

    /**
     * Moves the signed-in account to the social account whose token is given; the outcome reaches
     * listener from the executor thread.
     */
    @Override
    public final void migrateSocialAccount(String socialToken, SocialMigrationListener listener) {
        if (!executor.isShutdown()) {
            executor.execute(new com.zalnomex.core.contentmanagement.MultiPurposeRunnable(this, socialToken, listener, 4));
        }
    }

    /**
     * The older app's token buys a ticket-granting ticket; from there the session goes on as after
     * a password login, and loginListeners hear the older callbacks. Failure codes are those of the
     * password login: 5004 unknown token, 5005 banned, 5001 otherwise.
     */
    @Override
    public final void loginWithTextPlusToken(final String token, final String countryCode, final String languageCode) {
        if (!executor.isShutdown()) {
            executor.execute(new Runnable() {
                @Override // java.lang.Runnable
                public final void run() {
                    try {
                        // Any GartabexAuthorizationException from the ticket request, the ticket
                        // fetch or the user fetch lands in the catch below. That catch maps it to
                        // a code without logging out.
                        LegacyTicketResponse response = ((GartabexApiClient) apiClient).requestLegacyTicketGrantingTicket(token, countryCode, languageCode);
                        final LegacyTicketResponse.LegacyTicketData ticket = response.getResponseBody();
                        if (ticket == null || ticket.getTicket() == null) {
                            notifyLegacyLoginFailed(5001);
                            return;
                        }
                        // A new TpAuthProvider is installed in sessionManager before the ticket is
                        // stored in it as the refresh token. fetchTicket must then yield a ticket
                        // for the login to go on.
                        TpAuthProvider authProvider = new TpAuthProvider(callbackPoster, urlHelper, preferences, new CasstTokenProvider());
                        sessionManager.setAuthListenerRegistry(authProvider);
                        authProvider.getTokenStore().setRefreshToken(ticket.getTicket());
                        if (authProvider.fetchTicket().getTicket() == null) {
                            notifyLegacyLoginFailed(5001);
                            return;
                        }
                        UserWithPersonasResponse userResponse = ((GartabexApiClient) apiClient).getUserWithPersonas();
                        if (userResponse.getResponseBody() == null) {
                            notifyLegacyLoginFailed(5001);
                            return;
                        }
                        // A null user here means the body had no personas array; like every other
                        // early exit it reports 5001.
                        final User user = createUserFromResponse(userResponse);
                        if (user == null) {
                            notifyLegacyLoginFailed(5001);
                            return;
                        }
                        cacheUserResponse(userResponse);
                        currentUser = user;
                        final List<AuthListener> listeners;
                        synchronized (loginListeners) {
                            // Listeners are copied under the lock and posted to outside it, so a
                            // listener added or removed meanwhile does not change this round.
                            listeners = new ArrayList<>(loginListeners);
                        }
                        for (final AuthListener listener : listeners) {
                            callbackPoster.post(new Runnable() {
                                @Override // java.lang.Runnable
                                public final void run() {
                                    // This overload also passes the ticket's registered and
                                    // migrated flags, unlike the one-argument call in
                                    // fetchUserForLogin.
                                    listener.onLoginSuccess(user, ticket.isRegistered(), ticket.isMigrated());
                                }
                            });
                        }
                    } catch (GartabexAuthorizationException e) {
                        // Any other code, such as 500, gives 5001.
                        notifyLegacyLoginFailed(e.code == 401 ? 5004 : e.code == 403 ? 5005 : 5001);
                    }
                }
            });
        }
    }

    /**
     * Like the success path above, this posts from a copy of loginListeners taken under the lock,
     * so the lock is not held while posting.
     */
    private void notifyLegacyLoginFailed(final int errorCode) {
        final List<AuthListener> listeners;
        synchronized (loginListeners) {
            listeners = new ArrayList<>(loginListeners);
        }
        for (final AuthListener listener : listeners) {
            callbackPoster.post(new Runnable() {
                @Override // java.lang.Runnable
                public final void run() {
                    listener.onLoginFailed(errorCode);
                }
            });
        }
    }

    /**
     * Refreshes balances. delayMs is a delay in milliseconds before
     * the request, and 0 means none. Fetched balances are added to currentUser, which must be a
     * UserImpl. Listeners then get onFetchUserCompleted("") followed by a balance notification.
     */
    @Override
    public final void refreshUserBalance(final long delayMs) {
        if (!executor.isShutdown()) {
            executor.execute(new Runnable() {
                @Override // java.lang.Runnable
                public final void run() {
                    // A zero delay skips the wait. delayMs must not be negative, since wait
                    // rejects a negative timeout with IllegalArgumentException.
                    if (delayMs != 0) {
                        // this is the Runnable, which nothing notifies, so the wait acts as a
                        // timed sleep of delayMs ms. An interrupt only ends it early.
                        synchronized (this) {
                            try {
                                wait(delayMs);
                            } catch (InterruptedException ignored) {
                            }
                        }
                    }
                    // After destroy apiClient is null, and with no user loaded the task also ends.
                    // In both cases no listener is notified.
                    ApiProvider provider = UserServiceImpl.this.apiClient;
                    if (provider != null) {
                        User user = UserServiceImpl.this.currentUser;
                        if (user != null) {
                            String userId = user.getUserId();
                            GartabexApiClient client = (GartabexApiClient) provider;
                            RefreshBalanceResponse response;
                            try {
                                // An authorization error logs out through the client's userService
                                // rather than this object and leaves response null. Below, that
                                // null becomes an empty balance array.
                                response = (RefreshBalanceResponse) client.execute(new RefreshBalanceGartabexRequest(client.urlHelper.getRefreshBalanceUrl(userId), "GET"), new RefreshBalanceResponse());
                            } catch (GartabexAuthorizationException e) {
                                e.printStackTrace();
                                UserService userService = client.userService;
                                if (userService != null) {
                                    userService.logout();
                                }
                                response = null;
                            }
                            UserWithPersonasResponse.Balance[] balances;
                            // Any missing level in the response gives an empty array, so listeners
                            // are still notified even though no balances are added.
                            if (response != null && response.getResponseBody() != null
                                    && response.getResponseBody().getUserData() != null
                                    && response.getResponseBody().getUserData().getBalances() != null) {
                                balances = response.getResponseBody().getUserData().getBalances();
                            } else {
                                balances = new UserWithPersonasResponse.Balance[0];
                            }
                            if (balances != null) {
                                // currentUser is read again here rather than reusing user, so a
                                // user replaced during the request gets the balances. After a
                                // logout in between it is null and addBalances does nothing.
                                UserServiceImpl.this.addBalances((UserImpl) UserServiceImpl.this.currentUser, balances);
                            }
                            // For each listener, the completion notifier with an empty message is
                            // posted before the UserBalanceNotifier.
                            UserServiceImpl.this.notifyFetchUserCompleted("");
                            synchronized (UserServiceImpl.this.userListeners) {
                                for (AccountListener listener : UserServiceImpl.this.userListeners) {
                                    UserServiceImpl.this.callbackPoster.post(new UserBalanceNotifier(listener));
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public final DeviceListResponse.Device createDevice(String appName, String appVersion, String platform, String model) {
        // Builds an enabled device record with no push token and no user URL. Unlike buildDevice,
        // it looks up the device id with a null persona, after ensureDeviceInfo has run.
        String deviceOsVersion = Build.VERSION.RELEASE;
        String identifier = preferences.getDeviceIdentifier();
        preferences.ensureDeviceInfo();
        String uuid = preferences.getDeviceId(null);
        int appVersionCode = preferences.getAppVersion();
        return new DeviceListResponse.Device(appName, appVersion, identifier, true, null, uuid, null, platform, model, appVersionCode, deviceOsVersion);
    }

    @Override
    public final void addUserListener(AccountListener listener) {
        synchronized (userListeners) {
            if (!userListeners.contains(listener)) {
                userListeners.add(listener);
            }
        }
    }

    /**
     * Deletes the user's matchable with this value, ignoring case; the last match wins.
     * Success posts MatchableDeletedNotifier. Every other outcome except an authorization error
     * goes through notifyMatchableDeleteFailed, which posts MatchableDeleteFailedNotifier.
     */
    @Override
    public final void deleteMatchable(final String value) {
        if (!executor.isShutdown()) {
            executor.execute(new Runnable() {
                @Override // java.lang.Runnable
                public final void run() {
                    // With no current user nothing is requested, and listeners get the
                    // delete-failed notifier.
                    User current = UserServiceImpl.this.currentUser;
                    if (current != null) {
                        UserMatchableResponse matchables;
                        try {
                            // The user's matchables are fetched first to find the self link of the
                            // one to delete. The delete then uses that link, not a URL built from
                            // the value.
                            matchables = (UserMatchableResponse) ((GartabexApiClient) UserServiceImpl.this.apiClient).execute(new UserMatchableGartabexRequest(((GartabexApiClient) UserServiceImpl.this.apiClient).urlHelper.getUserMatchablesUrl(current.getUserId()), "GET", null, false, null), new UserMatchableResponse());
                        } catch (GartabexAuthorizationException e) {
                            // An authorization error in either request only logs out; no delete
                            // result is posted.
                            e.printStackTrace();
                            UserServiceImpl.this.logout();
                            return;
                        }
                        if (matchables.getResponseBody() != null) {
                            UserMatchableResponse.UserMatchableBody body = matchables.getResponseBody();
                            String link = "";
                            for (UserMatchableResponse.Matchable matchable : body.getMatchables().getMatchables()) {
                                if (matchable.getValue().equalsIgnoreCase(value)) {
                                    link = matchable.getLinks().getSelf().getReference();
                                }
                            }
                            // No matching value leaves link empty, so the task falls through to
                            // the delete-failed notifier.
                            if (!StringUtils.isEmpty(link)) {
                                // The self link may carry a URI template suffix, which is stripped
                                // before use: a link ending in /matchables/7{?projection} becomes
                                // one ending in /matchables/7.
                                if (link.contains("{?projection}")) {
                                    link = link.replace("{?projection}", "");
                                }
                                DeleteMatchableResponse matchableResponse;
                                try {
                                    matchableResponse = (DeleteMatchableResponse) ((GartabexApiClient) UserServiceImpl.this.apiClient).execute(new DeleteMatchableGartabexRequest(link, "DELETE", "", true, null), new DeleteMatchableResponse());
                                } catch (GartabexAuthorizationException e2) {
                                    e2.printStackTrace();
                                    UserServiceImpl.this.logout();
                                    return;
                                }
                                // A non-success DELETE also falls through to the failure notifier
                                // below.
                                if (UserServiceImpl.this.urlHelper.isSuccessCode(matchableResponse.getResponseCode())) {
                                    synchronized (UserServiceImpl.this.userListeners) {
                                        for (AccountListener listener : UserServiceImpl.this.userListeners) {
                                            UserServiceImpl.this.callbackPoster.post(new MatchableDeletedNotifier(listener));
                                        }
                                    }
                                    return;
                                }
                            }
                            UserServiceImpl.notifyMatchableDeleteFailed(UserServiceImpl.this);
                        } else {
                            UserServiceImpl.notifyMatchableDeleteFailed(UserServiceImpl.this);
                        }
                    } else {
                        UserServiceImpl.notifyMatchableDeleteFailed(UserServiceImpl.this);
                    }
                }
            });
        }
    }

    /**
     * Posts MatchableDeleteFailedNotifier, which carries no reason, to each account listener under
     * the list's lock.
     */
    public static void notifyMatchableDeleteFailed(UserServiceImpl receiver) {
        synchronized (receiver.userListeners) {
            Iterator<AccountListener> it = receiver.userListeners.iterator();
            while (it.hasNext()) {
                receiver.callbackPoster.post(new MatchableDeleteFailedNotifier(it.next()));
            }
        }
    }

    /**
     * Registers with both the session manager and loginListeners; removeListener undoes both.
     * loginListeners is changed under its own lock.
     */
    @Override
    public final void addListener(AuthListener authListener) {
        // The session manager's current auth provider gets the listener first, so sessionManager
        // must not be null; after destroy this throws.
        sessionManager.getAuthProvider().addListener(authListener);
        synchronized (loginListeners) {
            loginListeners.add(authListener);
        }
    }

    @Override
    public final void fetchEarningLedger(final int nextIndex) {
        if (!executor.isShutdown()) {
            executor.execute(new Runnable() {
                @Override // java.lang.Runnable
                public final void run() {
                    LogHelper.logDebug();
                    // Index 0 starts over and clears an end-of-ledger mark left by an earlier
                    // call.
                    if (nextIndex == 0) {
                        nextPage = Integer.MAX_VALUE;
                    }
                    // A nextPage of 0 means the last page was already loaded, so listeners get a
                    // null ledger without a request.
                    if (nextPage > 0) {
                        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                        Calendar createdCalendar = new GregorianCalendar();
                        // The created filter is ten years before now, formatted yyyy-MM-dd in the
                        // US locale.
                        createdCalendar.add(Calendar.YEAR, -10);
                        Date createdDate = createdCalendar.getTime();
                        String created = dateFormat.format(createdDate);
                        // Pages hold ten entries: nextIndex 25 asks for page 2, and nextIndex 0 to
                        // 9 ask for page 0.
                        int page = nextIndex / 10;
                        EarningLedgerResponse ledgerResponse = null;
                        try {
                            ledgerResponse = (EarningLedgerResponse) ((GartabexApiClient) apiClient).execute(new EarningLedgerRequest(((GartabexApiClient) apiClient).urlHelper.getEarningLedgerUrl(created, page), "GET"), new EarningLedgerResponse());
                        } catch (GartabexAuthorizationException e) {
                            LogHelper.logError();
                            // After an authorization error ledgerResponse stays null, so the task
                            // ends below without notifying anyone.
                            logout();
                        }
                        if (ledgerResponse != null) {
                            ledgerResponse.getResponseCode();
                            LogHelper.logDebug();
                            if (urlHelper.isSuccessResponse(ledgerResponse)) {
                                ledgerResponse.getResponseBody().toString();
                                LogHelper.logDebug();
                                // When the server's next page equals the one just fetched, this is
                                // the last page: fetching page 3 with next page 3 sets nextPage to
                                // 0.
                                if (page == ledgerResponse.getResponseBody().getNextPage()) {
                                    nextPage = 0;
                                }
                                notifyEarningLedgerLoaded(UserServiceImpl.this, ledgerResponse.getResponseBody().getBalanceLedger());
                                return;
                            }
                            // A non-success response hands listeners an empty list. They can tell
                            // it apart from the null sent once paging has ended.
                            notifyEarningLedgerLoaded(UserServiceImpl.this, new ArrayList());
                            return;
                        }
                        return;
                    }
                    notifyEarningLedgerLoaded(UserServiceImpl.this, null);
                }
            });
        }
    }

    /**
     * ledger is null at the end of paging, empty on failure, and otherwise the server's balance
     * ledger. Each account listener gets a LedgerUpdatedNotifier under the list's lock.
     */
    public static void notifyEarningLedgerLoaded(UserServiceImpl receiver, List ledger) {
        synchronized (receiver.userListeners) {
            Iterator<AccountListener> it = receiver.userListeners.iterator();
            while (it.hasNext()) {
                receiver.callbackPoster.post(new LedgerUpdatedNotifier(it.next(), ledger));
            }
        }
    }

    @Override
    public final void removeUserListener(AccountListener listener) {
        synchronized (userListeners) {
            userListeners.remove(listener);
        }
    }

    @Override
    public final void onCreateComplete() {
        // Nothing happens without a running executor, and the task itself does nothing unless a
        // user with a current persona is loaded.
        if (executor.isShutdown()) {
            return;
        }
        executor.execute(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                Persona selectedPersona = null;
                if (currentUser != null) {
                    selectedPersona = currentUser.getCurrentPersona();
                }
                if (selectedPersona != null) {
                    // The user is reloaded synchronously on this executor thread before the device
                    // check. currentUser below may therefore be the reloaded user, or null if the
                    // reload logged out.
                    fetchUserNow(null);
                    // With no preferences or no user, the identifier is the empty string.
                    String deviceIdentifier = (preferences != null & (currentUser != null)) ? preferences.getDeviceId(currentUser.getCurrentPersona()) : "";
                    DeviceListResponse.Device[] deviceInfo = new DeviceListResponse.Device[0];
                    try {
                        // Without an API client or user the device list stays empty, which leads
                        // to onDeviceDeregistered below.
                        if (apiClient != null && currentUser != null) {
                            deviceInfo = ((GartabexApiClient) apiClient).getDevices(currentUser.getUserId());
                        }
                    } catch (GartabexAuthorizationException e) {
                        e.printStackTrace();
                        logout();
                        return;
                    }
                    if (deviceInfo != null) {
                        int length = deviceInfo.length;
                        DeviceListResponse.Device resultDevice = null;
                        int i = 0;
                        while (true) {
                            if (i >= length) {
                                break;
                            }
                            DeviceListResponse.Device device = deviceInfo[i];
                            // A device matches by device ID, ignoring case. Null entries and null
                            // IDs are skipped, and the first match wins.
                            if (device == null || device.getDeviceID() == null || !device.getDeviceID().equalsIgnoreCase(deviceIdentifier)) {
                                i++;
                            } else {
                                resultDevice = device;
                                break;
                            }
                        }
                        if (resultDevice != null) {
                            // A matching device with no push token clears the stored FCM token and
                            // tells listeners the device is deregistered. A matching device that
                            // has a token needs nothing.
                            if (resultDevice.getPushToken() == null || resultDevice.getPushToken().length() == 0) {
                                preferences.setFcmToken(null);
                                synchronized (userListeners) {
                                    for (AccountListener listener : userListeners) {
                                        // Unlike other notifications, onDeviceDeregistered is
                                        // called directly on the executor thread while the list's
                                        // lock is held.
                                        listener.onDeviceDeregistered();
                                    }
                                }
                                return;
                            }
                            return;
                        }
                    }
                    // No matching device, or a null device list, also counts as deregistered, but
                    // the stored FCM token is kept.
                    synchronized (userListeners) {
                        for (AccountListener listener : userListeners) {
                            listener.onDeviceDeregistered();
                        }
                    }
                }
            }
        });
    }

    /**
     * Going to the background does nothing here.
     */
    @Override
    public final void onBackground() {
    }

    /**
     * Connection changes do nothing either; no request is retried or refreshed on reconnect.
     */
    public final void onConnected() {
    }

    public final void onDisconnected() {
    }

    @Override
    public final void destroy() {
        // The executor is only dropped, not shut down, so tasks already queued can still run and
        // meet the null fields set here. urlHelper, blockedContactStore and gson stay set.
        sessionManager = null;
        currentUser = null;
        apiClient = null;
        // Each list is cleared under its own lock, so a notifier loop already holding that lock
        // finishes on the full list first.
        synchronized (userListeners) {
            userListeners.clear();
        }
        synchronized (loginListeners) {
            loginListeners.clear();
        }
        synchronized (passwordListeners) {
            passwordListeners.clear();
        }
        callbackPoster = null;
        preferences = null;
        executor = null;
        personaFactory = null;
        imageLoader = null;
    }

    public final DeviceListResponse.Device buildDevice(User user, String appName, String appVersion, String pushToken, String platform, String model, boolean enabled, String osVersion) {
        String identifier = preferences.getDeviceIdentifier();
        String deviceId = preferences.getDeviceId(user.getCurrentPersona());
        // The user link is the user base URL, a slash and the user id: base U and id 99 give U/99.
        String userBase = urlHelper.getUserBaseUrl() + "/" + user.getUserId();
        // The app version code is the one stored in preferences, which sendPushRegistration
        // updates only after a successful request.
        return new DeviceListResponse.Device(appName, appVersion, identifier, enabled, pushToken, deviceId, userBase, platform, model, preferences.getAppVersion(), osVersion);
    }

    /**
     * Registers this device and its push registration id with the backend (POST). On success the
     * id and the app version are kept, so a later start only updates a changed id. Runs on the
     * calling thread.
     */
    public final void register(User user, String appName, int versionCode, String versionName, String registrationId, String pushType, String deviceId, String osVersion) {
        sendPushRegistration(user, "POST", urlHelper.getDevicesUrl(), appName, versionCode, versionName, registrationId, pushType, osVersion);
    }

    /** Sends a changed push registration id of this device to the backend (PATCH), as register does. */
    public final void update(User user, String appName, int versionCode, String versionName, String registrationId, String pushType, String deviceId, String osVersion) {
        String deviceUrl = urlHelper.getDeviceUrl(user.getUserId(), deviceId, preferences.getDeviceId(user.getCurrentPersona()));
        sendPushRegistration(user, "PATCH", deviceUrl, appName, versionCode, versionName, registrationId, pushType, osVersion);
    }

    private void sendPushRegistration(User user, String method, String url, String appName, int versionCode, String versionName, String registrationId, String pushType, String osVersion) {
        // versionName fills the device's app version field. The platform and model come from
        // AppInfo and the Android build, not from the caller.
        DeviceListResponse.Device device = buildDevice(user, appName, versionName, registrationId, AppInfo.PLATFORM, Build.MODEL, true, osVersion);
        DeviceResponse response;
        try {
            GartabexApiClient client = (GartabexApiClient) apiClient;
            response = (DeviceResponse) client.execute(new DeviceGartabexRequest(url, method, new DeviceGartabexRequest.DevicePostOrPatch(device)), new DeviceResponse());
        } catch (GartabexAuthorizationException e) {
            LogHelper.logError();
            // An authorization error logs out and stores nothing.
            logout();
            return;
        }
        // Only codes 200 through 205 count as success: 201 or 204 store the token and version,
        // while 206 or any 3xx does not.
        if (response.getResponseCode() >= 200 && response.getResponseCode() <= 205) {
            preferences.setFcmToken(registrationId);
            preferences.setAppVersion(versionCode);
        }
    }

    @Override
    public final void registerSocialAuth(String socialIdToken, String countryCode, String languageCode, String appName, DeviceListResponse.Device device, final RegistrationListener listener) {
        // All arguments go to a DeviceRegistrationTask on the executor, which reports to listener.
        // Nothing runs once the executor is shut down.
        if (!executor.isShutdown()) {
            executor.execute(new DeviceRegistrationTask(this, socialIdToken, countryCode, languageCode, appName, device, listener));
        }
    }

    @Override
    public final void removeListener(AuthListener authListener) {
        // Removes one occurrence from each registry. Since addListener keeps duplicates, a
        // listener added twice still gets callbacks after one removal.
        sessionManager.getAuthProvider().removeListener(authListener);
        synchronized (loginListeners) {
            loginListeners.remove(authListener);
        }
    }

    /**
     * Removes listener from passwordListeners; addPasswordListener is the method that adds.
     */
    @Override
    public final void removePasswordListener(ElretecListener listener) {
        synchronized (passwordListeners) {
            passwordListeners.remove(listener);
        }
    }

    public final void collectReclaimedTptns(List<Tptn> tptns) {
        // An empty list returns at once, before any logging.
        if (tptns.isEmpty()) {
            return;
        }
        tptns.size();
        LogHelper.logDebug();
        // Any exception, including one from a null currentUser or persona, stops the loop and is
        // only logged. Numbers already handled keep their result.
        try {
            // The loop walks a copy, so tptns can be appended to during it. Each number that
            // reclaimTptn accepts is added again, so two entries with one accepted leave three.
            for (Tptn tptn : new ArrayList<>(tptns)) {
                if (sessionManager.tptnManager.reclaimTptn(currentUser.getCurrentPersona(), tptn)) {
                    tptns.add(tptn);
                }
            }
        } catch (Exception e) {
            LogHelper.logError();
        }
    }

    @Override
    public final void reclaimTptns() {
        // currentUser is read once, so the checks below all work on the same user.
        User user = currentUser;
        Persona currentPersona = user != null ? user.getCurrentPersona() : null;
        if (currentPersona != null) {
            List<Tptn> reclaimedTptns = new ArrayList<>();
            // Login is checked through sessionManager's user service, not through this object's
            // own currentUser.
            if (sessionManager.userService.isLoggedIn() && currentPersona.hasTptn()) {
                currentPersona.getTptns().size();
                LogHelper.logDebug();
                List<Tptn> tptns = currentPersona.getTptns();
                // Only numbers whose status enum is RECLAIMED are collected, under the persona's
                // list lock. collectReclaimedTptns also runs while that lock is held.
                synchronized (tptns) {
                    for (Tptn tptn : tptns) {
                        Objects.toString(tptn);
                        LogHelper.logDebug();
                        if (tptn.getStatus() == Tptn.Status.RECLAIMED) {
                            reclaimedTptns.add(tptn);
                        }
                    }
                    collectReclaimedTptns(reclaimedTptns);
                }
                return;
            }
            return;
        }
        // With no user or persona, only a debug log is written.
        LogHelper.logDebug();
    }

    /**
     * Runs fetchUserNow on the executor; message is only passed on to the listeners.
     */
    @Override
    public final void fetchUser(final String message) {
        if (!executor.isShutdown()) {
            executor.execute(new Runnable() {
                @Override // java.lang.Runnable
                public final void run() {
                    UserServiceImpl.this.fetchUserNow(message);
                }
            });
        }
    }

    @Override
    public final void addPasswordListener(ElretecListener listener) {
        // There is no duplicate check, so a listener added twice gets every password result twice.
        synchronized (passwordListeners) {
            passwordListeners.add(listener);
        }
    }

    /**
     * Reloads the user from the server and blocks other callers, because the method is
     * synchronized on this service. message is never sent anywhere; it is only passed to
     * listeners as the message of onFetchUserCompleted or onFetchUserFailed. With no currentUser
     * it reports failure at once without a request.
     */
    @Override
    public final synchronized void fetchUserNow(String message) {
        if (currentUser != null) {
            UserWithPersonasResponse userResponse;
            try {
                userResponse = ((GartabexApiClient) this.apiClient).getUserWithPersonas();
            } catch (GartabexAuthorizationException e) {
                e.printStackTrace();
                // An authorization error only logs out; account listeners get no fetch result.
                logout();
                return;
            }
            // Both a body and a success response are needed. Anything else reports failure and
            // keeps the old currentUser.
            if (userResponse.getResponseBody() != null && urlHelper.isSuccessResponse(userResponse)) {
                // A body without a personas array makes this null, so currentUser becomes null and
                // isLoggedIn turns false. Listeners still get the completion notifier.
                currentUser = createUserFromResponse(userResponse);
                UserServiceImpl.this.cacheUserResponse(userResponse);
                // reclaimTptns runs on the freshly built user, before the blocked list goes to
                // blockedContactStore and before listeners are told.
                UserServiceImpl.this.reclaimTptns();
                if (currentUser != null) {
                    Objects.toString(currentUser.getBlockedContactMethods());
                    LogHelper.logDebug();
                    blockedContactStore.markBlocked(currentUser.getBlockedContactMethods());
                }
                UserServiceImpl.this.notifyFetchUserCompleted(message);
                return;
            }
            UserServiceImpl.this.notifyFetchUserFailed(message);
            return;
        }
        UserServiceImpl.this.notifyFetchUserFailed(message);
    }

    @Override
    public final boolean isLoggedIn() {
        // This only checks for a loaded user. It is false after logout, after destroy, and after a
        // reload that built no user.
        return this.currentUser != null;
    }

    @Override
    public final void uploadAvatar(final String imageUri, final String mimeType, final Object avatarData) {
        if (!executor.isShutdown()) {
            executor.execute(new Runnable() {
                @Override // java.lang.Runnable
                public final void run() {
                    // The image is uploaded first. A null result or a missing media URL reports
                    // code 1 and touches no persona.
                    ImageUpload upload = ((ImageLoaderWrapperImpl) imageLoader).uploadImage(imageUri, ImageLoaderService.MultiMediaAssetType.Avatar, mimeType, "", "", "", "", avatarData);
                    if (upload == null || upload.getMediaUrl() == null) {
                        UserServiceImpl.this.notifyAvatarUploadFailed(1, avatarData);
                        return;
                    }
                    String avatarUrl = upload.getMediaUrl();
                    // currentUser is read only now, so a user must still be loaded when the upload
                    // finishes.
                    String personaSelfUrl = ((PersonaImpl) currentUser.getCurrentPersona()).getSelfUrl();
                    if (personaSelfUrl == null || personaSelfUrl.length() == 0) {
                        // A missing or empty self URL falls back to the base URL, a slash and the
                        // persona id, as in updatePersonaName.
                        personaSelfUrl = urlHelper.getBaseUrl() + "/" + ((PersonaImpl) currentUser.getCurrentPersona()).getId();
                    }
                    UpdateAvatarUrlResponse avatarUrlResponse;
                    try {
                        avatarUrlResponse = (UpdateAvatarUrlResponse) ((GartabexApiClient) apiClient).execute(new UpdateAvatarUrlGartabexRequest(personaSelfUrl, "PATCH", new UpdateAvatarUrlGartabexRequest.AvatarUrl(avatarUrl)), new UpdateAvatarUrlResponse());
                    } catch (GartabexAuthorizationException e) {
                        e.printStackTrace();
                        logout();
                        return;
                    }
                    // A rejected PATCH reports code 2 and leaves the local avatar unchanged.
                    if (!urlHelper.isSuccessCode(avatarUrlResponse.getResponseCode())) {
                        notifyAvatarUploadFailed(2, avatarData);
                        return;
                    }
                    ((PersonaImpl) currentUser.getCurrentPersona()).setAvatarUrl(avatarUrl);
                    // The local persona already holds the new URL, set just above. Listeners get a
                    // completion with a null message and then AvatarUploadNotifier carrying
                    // avatarData, without a reload.
                    notifyFetchUserCompleted(null);
                    synchronized (userListeners) {
                        for (AccountListener listener : userListeners) {
                            callbackPoster.post(new AvatarUploadNotifier(listener, avatarData));
                        }
                    }
                }
            });
        }
    }

    @Override
    public final User getUser() {
        return currentUser;
    }

    /**
     * This works as a logout: it wipes the cached user JSON, device token and login status, sets
     * the session-cleared flag, drops currentUser and posts LoggedOutNotifier to each login
     * listener. Every GartabexAuthorizationException handler here calls it. It needs preferences,
     * so it throws after destroy.
     */
    @Override
    public final void logout() {
        // The checks up to the else only feed debug logs; nothing in them changes state.
        if (currentUser != null) {
            if (currentUser.getCurrentPersona() != null && currentUser.getCurrentPersona().getUserName() != null && currentUser.getCurrentPersona().getUserName().length() > 0) {
                currentUser.getCurrentPersona().getUserName();
                LogHelper.logDebug();
            }
            if (currentUser != null && currentUser.getCurrentPersona() != null && currentUser.getCurrentPersona().getJidContactMethod() != null) {
                JidUtil.toJid(currentUser.getCurrentPersona().getJidContactMethod());
                LogHelper.logDebug();
            }
        } else {
            LogHelper.logDebug();
        }
        // Preferences are cleared before any notifier is posted.
        preferences.setCachedUserJson(null);
        preferences.setLoginStatusCode(Integer.MIN_VALUE);
        preferences.setFcmToken("");
        preferences.setSessionCleared(true);
        synchronized (loginListeners) {
            Iterator<AuthListener> it = loginListeners.iterator();
            while (it.hasNext()) {
                callbackPoster.post(new LoggedOutNotifier(this, it.next()));
            }
        }
        // currentUser is dropped last, after the notifiers are queued. A second logout skips the
        // debug branch but still clears preferences and notifies again.
        currentUser = null;
    }

    @Override
    public final void changePassword(final String oldPass, final String newPass, final String confirmPass) {
        executor.execute(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                // A mismatch between the new password and its confirmation is caught locally. It
                // is reported as PASSWORD_DID_NOT_MATCH without any request.
                if (!newPass.equals(confirmPass)) {
                    UserServiceImpl.notifyPasswordChangeError(UserServiceImpl.this, ChangePasswordResponse.ChangePassword.PASSWORD_DID_NOT_MATCH);
                    return;
                }
                ChangePasswordResponse changePasswordResponse;
                try {
                    // With no user loaded, the URL is built with an empty user id.
                    changePasswordResponse = (ChangePasswordResponse) ((GartabexApiClient) apiClient).execute(new ChangePasswordGartabexRequest(((GartabexApiClient) apiClient).urlHelper.getChangePasswordUrl(currentUser != null ? currentUser.getUserId() : ""), "POST", new ChangePassword(oldPass, newPass, confirmPass)), new ChangePasswordResponse());
                } catch (GartabexAuthorizationException e) {
                    e.printStackTrace();
                    logout();
                    return;
                }
                // Any non-success code is reported as INVALID_PASSWORD, whatever the server's
                // reason.
                if (urlHelper.isSuccessCode(changePasswordResponse.getResponseCode())) {
                    synchronized (passwordListeners) {
                        for (ElretecListener listener : passwordListeners) {
                            callbackPoster.post(new PasswordChangedNotifier(listener));
                        }
                    }
                } else if (!urlHelper.isSuccessCode(changePasswordResponse.getResponseCode())) {
                    UserServiceImpl.notifyPasswordChangeError(UserServiceImpl.this, ChangePasswordResponse.ChangePassword.INVALID_PASSWORD);
                }
            }
        });
    }

    @Override
    public final void refreshUserBalance() {
        // The no-argument form refreshes at once, with no delay.
        refreshUserBalance(0L);
    }

    /**
     * Posts a PasswordChangeResultNotifier carrying error to each password listener under the
     * list's lock.
     */
    public static void notifyPasswordChangeError(UserServiceImpl receiver, ChangePasswordResponse.ChangePassword error) {
        synchronized (receiver.passwordListeners) {
            Iterator<ElretecListener> it = receiver.passwordListeners.iterator();
            while (it.hasNext()) {
                receiver.callbackPoster.post(new PasswordChangeResultNotifier(it.next(), error));
            }
        }
    }
}
