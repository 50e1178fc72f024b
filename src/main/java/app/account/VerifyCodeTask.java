/*
 * Confirms a verification code with the server and reports the result to a VerificationManager
 * through its static notify methods. An authorization failure logs the user out instead. Otherwise
 * the response code is mapped to success or to a VerificationErrorRequest.
 */
package app.account;

import app.gartabex.GartabexApiClient;
import com.gartabex.exceptions.GartabexAuthorizationException;
import com.gartabex.network.requests.UserConfirmVerificationGartabexRequest;
import com.gartabex.network.responses.ConfirmEmailVerificationResponse;
import com.gartabex.network.responses.Response;
import com.gartabex.user.VerificationService;

public final class VerifyCodeTask implements Runnable {
    public final VerificationManager presenter;
    public final String code;

    public VerifyCodeTask(VerificationManager presenter, String dialCode, String code) {
        this.presenter = presenter;
        this.code = code;
    }

    @Override
    public void run() {
        VerificationManager.notifyStarted(presenter);

        Response response;
        try {
            GartabexApiClient apiClient = (GartabexApiClient) presenter.apiProvider;
            // The code reaches the server only through confirmVerificationUrl. The call goes
            // through apiClient.execute, so an authorization failure arrives as the exception
            // caught below.
            response = (ConfirmEmailVerificationResponse) apiClient.execute(new UserConfirmVerificationGartabexRequest(
                    apiClient.urlHelper.confirmVerificationUrl(code), "POST", null, true, null), new ConfirmEmailVerificationResponse());
        } catch (GartabexAuthorizationException e) {
            e.printStackTrace();
            // After logout, run returns before notifyFinished, so no finished, success or error
            // notification follows for this run.
            presenter.userService.logout();
            return;
        }

        VerificationManager.notifyFinished(presenter);

        // Success uses isSuccessCode on the status code alone. Otherwise 409 maps to CONFLICT, 400
        // to WRONG_CODE and a null response to CONNECTIVITY. Any other code, for example 500,
        // becomes SERVER_ERROR.
        if (response != null && presenter.urlHelper.isSuccessCode(response.getResponseCode())) {
            VerificationManager.notifySuccess(presenter, VerificationService.VerificationRequest.VERIFY_CODE);
        } else if (response == null) {
            VerificationManager.notifyError(presenter, VerificationService.VerificationErrorRequest.CONNECTIVITY);
        } else if (response.getResponseCode() == 409) {
            VerificationManager.notifyError(presenter, VerificationService.VerificationErrorRequest.CONFLICT);
        } else if (response.getResponseCode() == 400) {
            VerificationManager.notifyError(presenter, VerificationService.VerificationErrorRequest.WRONG_CODE);
        } else {
            VerificationManager.notifyError(presenter, VerificationService.VerificationErrorRequest.SERVER_ERROR);
        }
    }
}
