/*
 * Confirms a phone verification code on the thread that runs it and reports the outcome through
 * the static notify helpers of the VerificationManager it holds, which fan each event out to that
 * manager's listeners. The request goes out through the manager's API provider, and its response
 * code is mapped to a VerificationRequest or VerificationErrorRequest value before the user is
 * reloaded.
 */
package app.account;

import app.gartabex.GartabexApiClient;
import com.gartabex.exceptions.GartabexAuthorizationException;
import com.gartabex.network.requests.UserConfirmVerificationGartabexRequest;
import com.gartabex.network.responses.ConfirmPhoneVerificationResponse;
import com.gartabex.network.responses.Response;
import com.gartabex.user.VerificationService;

/**
 * Runnable that submits a verification code for confirmation and notifies
 * the verification listeners of the result.
 */
public final class ConfirmVerificationTask implements Runnable {
    /**
     * Supplies the API provider, URL helper, user service and listener list, so the task keeps no
     * state of its own beyond the two strings.
     */
    public final VerificationManager verificationManager;
    /**
     * The code and the phone number both go into the confirm URL; the request body passed below is
     * null.
     */
    public final String verificationCode;
    public final String phoneNumber;

    public ConfirmVerificationTask(VerificationManager verificationManager,
                                    String verificationCode, String phoneNumber) {
        this.verificationManager = verificationManager;
        this.verificationCode = verificationCode;
        this.phoneNumber = phoneNumber;
    }

    /**
     * Callback order is started, then finished, then one success or error. An authorization
     * failure logs the user out and stops after onRequestStarted.
     */
    @Override
    public final void run() {
        VerificationManager.notifyStarted(verificationManager);
        Response response;
        try {
            // The provider must be a GartabexApiClient, or the cast throws ClassCastException
            // before any finished or error event is posted.
            GartabexApiClient client = (GartabexApiClient) verificationManager.apiProvider;
            response = client.execute(
                    new UserConfirmVerificationGartabexRequest(
                            client.urlHelper.getConfirmVerificationUrl(verificationCode, phoneNumber),
                            "POST", null, true, null),
                    new ConfirmPhoneVerificationResponse());
        } catch (GartabexAuthorizationException e) {
            e.printStackTrace();
            verificationManager.userService.logout();
            return;
        }

        VerificationManager.notifyFinished(verificationManager);
        // The null check comes first so that the later branches can read the response code, and
        // success is whatever the manager's UrlHelper accepts. For example, code 404 falls past
        // both 409 and 400 and ends as SERVER_ERROR.
        if (response != null
                && verificationManager.urlHelper.isSuccessResponse(response.getResponseCode())) {
            VerificationManager.notifySuccess(verificationManager,
                    VerificationService.VerificationRequest.VERIFY_CODE);
        } else if (response == null) {
            // A missing response is reported as CONNECTIVITY, and the user is still reloaded
            // afterwards.
            VerificationManager.notifyError(verificationManager,
                    VerificationService.VerificationErrorRequest.CONNECTIVITY);
        } else if (response.getResponseCode() == 409) {
            VerificationManager.notifyError(verificationManager,
                    VerificationService.VerificationErrorRequest.CONFLICT);
        } else if (response.getResponseCode() == 400) {
            VerificationManager.notifyError(verificationManager,
                    VerificationService.VerificationErrorRequest.WRONG_CODE);
        } else {
            VerificationManager.notifyError(verificationManager,
                    VerificationService.VerificationErrorRequest.SERVER_ERROR);
        }
        // The user is reloaded after every answered attempt, whether it succeeded or not.
        verificationManager.userService.fetchUser(null);
    }
}
