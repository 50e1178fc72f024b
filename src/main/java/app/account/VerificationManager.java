/*
 * Sends, confirms and deletes contact verifications for the signed-in user. Each request runs on
 * the injected executor, and progress events fan out to registered ElretecListeners through four
 * static notify helpers. Work from sendVerification, deleteVerification and
 * ConfirmVerificationTask reads the user service, API provider and URL helper held here, and logs
 * the user out on an authorization failure. Before sending, the user's matchables and existing
 * verifications are checked, so a value already present is refused unless forced. After destroy,
 * calling sendVerification or deleteVerification throws NullPointerException because the executor
 * is gone.
 */
package app.account;

import app.api.ApiProvider;
import app.gartabex.GartabexApiClient;
import app.events.ElretecListener;
import app.services.ConnectivityListener;
import com.gartabex.data.Matchable;
import com.gartabex.data.User;
import com.gartabex.data.Verification;
import com.gartabex.data.VerificationValues;
import com.gartabex.data.impl.VerificationValuesImpl;
import com.gartabex.exceptions.GartabexAuthorizationException;
import com.gartabex.network.UrlHelper;
import com.gartabex.network.requests.DeleteVerificationGartabexRequest;
import com.gartabex.network.requests.UserVerifyGartabexRequest;
import com.gartabex.network.responses.DeleteVerificationResponse;
import com.gartabex.network.responses.UserVerifyResponse;
import com.gartabex.user.UserService;
import com.gartabex.user.VerificationService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;

public final class VerificationManager implements VerificationService, ConnectivityListener {
    /**
     * Must be a GartabexApiClient when requests are sent. When it is null, sendVerification sends
     * nothing and reports CONNECTIVITY.
     */
    public ApiProvider apiProvider;
    /**
     * Provides the current user for duplicate checks and endpoints, and is told to log out or
     * fetch the user after requests.
     */
    public UserService userService;
    /**
     * Holds ElretecListener instances without duplicates. Every access shown synchronizes on the
     * list itself.
     */
    public final ArrayList listeners;
    /**
     * Runs every send and delete. destroy only drops this reference and does not shut the executor
     * down.
     */
    public ExecutorService executor;
    /**
     * Final, so it survives destroy. ConfirmVerificationTask also uses it to judge response codes.
     */
    public final UrlHelper urlHelper;

    public VerificationManager(UserService userService, ApiProvider apiProvider, ExecutorService executorService, UrlHelper urlHelper) {
        this.userService = userService;
        this.apiProvider = apiProvider;
        this.listeners = new ArrayList();
        this.executor = executorService;
        this.urlHelper = urlHelper;
    }

    /**
     * Adding the same listener twice leaves one entry, so that listener receives each event once.
     */
    public final void addListener(ElretecListener elretecListener) {
        synchronized (this.listeners) {
            if (!this.listeners.contains(elretecListener)) {
                this.listeners.add(elretecListener);
            }
        }
    }

    /**
     * Removing a listener that is not registered does nothing.
     */
    public final void removeListener(ElretecListener elretecListener) {
        synchronized (this.listeners) {
            this.listeners.remove(elretecListener);
        }
    }


    /**
     * Callback order is started, then finished, then exactly one success or error. On an
     * authorization failure the user is logged out and nothing follows onRequestStarted.
     */
    public final void sendVerification(final String value, final VerificationService.VerificationType verificationType, final boolean force) {
        this.executor.execute(new Runnable() {
            @Override
            public final void run() {
                // Stays false for verification types other than PHONE, EMAIL and EMAIL_CODE, so
                // those types are never treated as duplicates.
                boolean alreadyPresent = false;
                final UserService service = VerificationManager.this.userService;
                notifyStarted(VerificationManager.this);
                switch (verificationType) {
                    case PHONE:
                        alreadyPresent = VerificationManager.this.isPhoneNumberAlreadyVerified(value);
                        break;
                    case EMAIL:
                    case EMAIL_CODE:
                        alreadyPresent = VerificationManager.this.isEmailAlreadyVerified(value);
                        break;
                }
                // For example, sending an email address already among the user's matchables with
                // force false skips the request and ends with DATA_ALREADY_PRESENT, while force
                // true sends it anyway.
                if (!alreadyPresent || force) {
                    String endpoint = null;
                    // The endpoint is the users URL plus "/" plus the user id, but only when a URL
                    // helper exists and the user service reports a login. Otherwise it stays null
                    // and is sent as null.
                    if (!(VerificationManager.this.urlHelper == null || VerificationManager.this.userService == null || !VerificationManager.this.userService.isLoggedIn())) {
                        endpoint = VerificationManager.this.urlHelper.getUsersUrl() + "/" + VerificationManager.this.userService.getUser().getUserId();
                    }
                    // The type is sent as its upper-cased toString value.
                    VerificationValues values = new VerificationValuesImpl(endpoint, value, verificationType.toString().toUpperCase());
                    UserVerifyResponse verifyResponse = null;
                    if (VerificationManager.this.apiProvider != null) {
                        try {
                            GartabexApiClient apiClient = (GartabexApiClient) VerificationManager.this.apiProvider;
                            verifyResponse = (UserVerifyResponse) apiClient.execute(
                                    new UserVerifyGartabexRequest(apiClient.urlHelper.getVerificationUrl(), "POST", values, true, null),
                                    new UserVerifyResponse());
                        } catch (GartabexAuthorizationException e) {
                            service.logout();
                            e.printStackTrace();
                            return;
                        }
                    }
                    notifyFinished(VerificationManager.this);
                    // A null URL helper is checked here, so without one every response takes an
                    // error branch instead of success.
                    if (verifyResponse != null && VerificationManager.this.urlHelper != null && VerificationManager.this.urlHelper.isSuccessResponse(verifyResponse.getResponseCode())) {
                        // The success result is the sent value itself, not a VerificationRequest
                        // constant as in the delete and confirm paths.
                        notifySuccess(VerificationManager.this, values.getValue());
                    } else if (verifyResponse == null || verifyResponse.getResponseBody() == null) {
                        notifyError(VerificationManager.this, VerificationService.VerificationErrorRequest.CONNECTIVITY);
                    } else if (verifyResponse.getResponseCode() == 409) {
                        notifyError(VerificationManager.this, VerificationService.VerificationErrorRequest.CONFLICT);
                    } else if (verifyResponse.getResponseCode() == 403) {
                        // 403 is reported as INVALID_EMAIL whatever the verification type was.
                        notifyError(VerificationManager.this, VerificationService.VerificationErrorRequest.INVALID_EMAIL);
                    } else {
                        notifyError(VerificationManager.this, VerificationService.VerificationErrorRequest.SERVER_ERROR);
                    }
                    // The user is reloaded after every sent request, whatever the outcome.
                    service.fetchUser(null);
                    return;
                }
                // Reached only for a duplicate without force. It posts finished and then
                // DATA_ALREADY_PRESENT, with no request sent and no user reload.
                notifyFinished(VerificationManager.this);
                notifyError(VerificationManager.this, VerificationService.VerificationErrorRequest.DATA_ALREADY_PRESENT);
            }
        });
    }

    public final void deleteVerification(final String value) {
        this.executor.execute(new Runnable() {
            @Override
            public final void run() {
                final UserService service = VerificationManager.this.userService;
                // With no user service or no user, the task returns without posting any event.
                if (service != null && service.getUser() != null) {
                    notifyStarted(VerificationManager.this);
                    DeleteVerificationResponse deleteVerificationResponse = null;
                    // Every verification whose value matches case-insensitively gets its own
                    // DELETE request. Only the last response is kept and judged, so earlier
                    // results are overwritten.
                    for (Verification next : service.getUser().getVerifications()) {
                        if (next.getValue().equalsIgnoreCase(value)) {
                            try {
                                GartabexApiClient apiClient = (GartabexApiClient) VerificationManager.this.apiProvider;
                                deleteVerificationResponse = (DeleteVerificationResponse) apiClient.execute(
                                        new DeleteVerificationGartabexRequest(apiClient.urlHelper.getVerificationIdUrl(next.getId()),
                                                "DELETE", "", true, null),
                                        new DeleteVerificationResponse());
                            } catch (GartabexAuthorizationException e) {
                                e.printStackTrace();
                                service.logout();
                                return;
                            }
                        }
                    }
                    // If nothing matched, the response is still null, so a value the user never
                    // verified is reported as CONNECTIVITY and the user is reloaded. The success
                    // path does not reload the user.
                    if (deleteVerificationResponse == null || !VerificationManager.this.urlHelper.isSuccessResponse(deleteVerificationResponse.getResponseCode())) {
                        notifyFinished(VerificationManager.this);
                        notifyError(VerificationManager.this, VerificationService.VerificationErrorRequest.CONNECTIVITY);
                        service.fetchUser(null);
                        return;
                    }
                    notifyFinished(VerificationManager.this);
                    notifySuccess(VerificationManager.this, VerificationService.VerificationRequest.DELETE_CODE);
                }
            }
        });
    }

    /**
     * Matches case-insensitively, first against email matchables (plain or primary) and then
     * against EMAIL verifications. A null user gives false.
     */
    private boolean isEmailAlreadyVerified(String string) {
        User user = userService.getUser();
        if (user != null) {
            for (Matchable item : user.getMatchables()) {
                if ((item.getType() == Matchable.MatchableType.EMAIL || item.getType() == Matchable.MatchableType.EMAIL_PRIMARY) && item.getValue().equalsIgnoreCase(string)) {
                    return true;
                }
            }
            Iterator verificationIterator = user.getVerifications().iterator();
            while (verificationIterator.hasNext()) {
                Verification verification = (Verification) verificationIterator.next();
                if (verification.getVerificationType() == Verification.VerificationType.EMAIL && verification.getValue().equalsIgnoreCase(string)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses the same two-pass search as the email check, but with PSTN or TPTN matchables and PSTN
     * verifications.
     */
    private boolean isPhoneNumberAlreadyVerified(String string) {
        User user = userService.getUser();
        if (user != null) {
            for (Matchable matchable : user.getMatchables()) {
                if ((matchable.getType() == Matchable.MatchableType.PSTN || matchable.getType() == Matchable.MatchableType.TPTN) && matchable.getValue().equalsIgnoreCase(string)) {
                    return true;
                }
            }
            Iterator verificationIterator = user.getVerifications().iterator();
            while (verificationIterator.hasNext()) {
                Verification verification = (Verification) verificationIterator.next();
                if (verification.getVerificationType() == Verification.VerificationType.PSTN && verification.getValue().equalsIgnoreCase(string)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each listener gets the event posted to its own thread; the listeners lock is held while
     * posting.
     */
    public static void notifyStarted(VerificationManager verificationManager) {
        synchronized (verificationManager.listeners) {
            for (ElretecListener listener : (ArrayList<ElretecListener>) verificationManager.listeners) {
                listener.postStart();
            }
        }
    }

    /**
     * Called from worker threads, including ConfirmVerificationTask, once the request has been
     * answered or skipped.
     */
    public static void notifyFinished(VerificationManager verificationManager) {
        synchronized (verificationManager.listeners) {
            for (ElretecListener listener : (ArrayList<ElretecListener>) verificationManager.listeners) {
                listener.postComplete();
            }
        }
    }

    /**
     * In the shown callers, error is always a VerificationErrorRequest value.
     */
    public static void notifyError(VerificationManager verificationManager, Object error) {
        synchronized (verificationManager.listeners) {
            for (ElretecListener listener : (ArrayList<ElretecListener>) verificationManager.listeners) {
                listener.postError(error);
            }
        }
    }

    /**
     * result is either the sent value or a VerificationRequest constant, depending on the caller.
     */
    public static void notifySuccess(VerificationManager verificationManager, Object result) {
        synchronized (verificationManager.listeners) {
            for (ElretecListener listener : (ArrayList<ElretecListener>) verificationManager.listeners) {
                listener.postResult(result);
            }
        }
    }

    @Override
    public final void destroy() {
        this.apiProvider = null;
        this.userService = null;
        // Clearing under the list lock means a notify helper in progress finishes its loop first,
        // and later helpers find an empty list.
        synchronized (this.listeners) {
            this.listeners.clear();
        }
        // The executor is not shut down, so tasks already queued still run, with apiProvider and
        // userService now null.
        this.executor = null;
    }
}
