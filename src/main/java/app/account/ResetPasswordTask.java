/*
 * Sends a password-reset request for one username and reports the outcome to a VerificationManager
 * through its static notify methods. A run signals started, then finished, then one success or
 * error. A successful response yields the account's recovery contacts, with phone numbers before
 * emails, wrapped in a MigrationResetPassword. Any other response is mapped from its HTTP code to
 * a VerificationErrorRequest value.
 */
package app.account;

import app.network.MediaApiClient;
import app.gartabex.GartabexApiClient;
import com.gartabex.data.MigrationResetPassword;
import com.gartabex.network.requests.ResetPasswordGartabexRequest;
import com.gartabex.network.responses.ResetPasswordResponse;
import com.gartabex.network.responses.Response;
import com.gartabex.user.VerificationService;

import java.util.ArrayList;
import java.util.Arrays;

public final class ResetPasswordTask implements Runnable {
    /**
     * Receives every notification, and also supplies the API provider and the success check used
     * by run.
     */
    public final VerificationManager presenter;
    /**
     * Passed into the reset request as the account to recover.
     */
    public final String username;

    public ResetPasswordTask(VerificationManager presenter, String username) {
        this.presenter = presenter;
        this.username = username;
    }

    @Override
    public void run() {
        // Started is signalled before the network check, so listeners see it even when the device
        // is offline and no request is made.
        VerificationManager.notifyStarted(presenter);

        // The presenter's apiProvider must be a GartabexApiClient, and its executor a
        // MediaApiClient; otherwise the casts throw before finished is signalled.
        GartabexApiClient apiClient = (GartabexApiClient) presenter.apiProvider;
        // Stays null when offline, which the final else branch reports as CONNECTIVITY.
        Response response = null;
        // The request is only sent while the client is connected; otherwise it is treated as a connectivity error.
        if (apiClient.networkAvailable) {
            ResetPasswordGartabexRequest request = new ResetPasswordGartabexRequest(apiClient.urlHelper.resetPasswordUrl(), "POST", username, null);
            // sendRequest receives a fresh ResetPasswordResponse with the request; the returned
            // response's body is read below as ResetPasswordResponse.PasswordRecover.
            ResetPasswordResponse emptyResponse = new ResetPasswordResponse();
            response = ((MediaApiClient) apiClient.executor).sendRequest(request, emptyResponse);
        }

        // Finished is sent before the outcome in both online and offline runs.
        VerificationManager.notifyFinished(presenter);

        // Success is judged by isSuccessResponse on the whole response and is tested before any
        // code-specific branch, so a response it accepts never reaches the error mapping.
        if (response != null && presenter.urlHelper.isSuccessResponse(response)) {
            // Phone numbers are added first, then emails; a null body or a null or empty array
            // adds nothing, so success can carry an empty list. Example: phones [a] and emails [b,
            // c] give [a, b, c].
            final ArrayList<String> recoverResults = new ArrayList<>();
            if (response.getResponseBody() != null && ((ResetPasswordResponse.PasswordRecover) response.getResponseBody()).getPhoneNumberLists() != null
                    && ((ResetPasswordResponse.PasswordRecover) response.getResponseBody()).getPhoneNumberLists().length > 0) {
                recoverResults.addAll(Arrays.asList(((ResetPasswordResponse.PasswordRecover) response.getResponseBody()).getPhoneNumberLists()));
            }

            if (response.getResponseBody() != null && ((ResetPasswordResponse.PasswordRecover) response.getResponseBody()).getEmailLists() != null
                    && ((ResetPasswordResponse.PasswordRecover) response.getResponseBody()).getEmailLists().length > 0) {
                recoverResults.addAll(Arrays.asList(((ResetPasswordResponse.PasswordRecover) response.getResponseBody()).getEmailLists()));
            }

            VerificationManager.notifySuccess(presenter,
                    new MigrationResetPassword(recoverResults));
        } else if (response != null && response.getResponseCode() == 403) {
            // 403 maps to CONFLICT, 500 to SERVER_ERROR and 404 to WRONG_CODE.
            VerificationManager.notifyError(presenter, VerificationService.VerificationErrorRequest.CONFLICT);
        } else if (response != null && response.getResponseCode() == 500) {
            VerificationManager.notifyError(presenter, VerificationService.VerificationErrorRequest.SERVER_ERROR);
        } else if (response != null && response.getResponseCode() == 404) {
            VerificationManager.notifyError(presenter, VerificationService.VerificationErrorRequest.WRONG_CODE);
        } else if (response != null && response.getResponseCode() != 0) {
            // Any other nonzero code, for example 502, also becomes SERVER_ERROR.
            VerificationManager.notifyError(presenter, VerificationService.VerificationErrorRequest.SERVER_ERROR);
        } else {
            // Reached when no request was sent or the response carries code 0.
            VerificationManager.notifyError(presenter, VerificationService.VerificationErrorRequest.CONNECTIVITY);
        }
    }
}
