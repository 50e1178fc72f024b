/*
 * Sorts verification results by runtime type into hooks that subclasses override.
 * MainThreadDispatcher calls onResult and onError on its looper thread.
 */
package app.dispatch;

import com.gartabex.data.MigrationResetPassword;
import com.gartabex.user.VerificationService;

public class VerificationHandler extends MainThreadDispatcher {
    public void onVerificationError(VerificationService.VerificationErrorRequest verificationError) {
    }

    @Override
    public final void onResult(Object message) {
        // The types are checked in this order; a result of any other type, or null, calls no hook.
        if (message instanceof String) {
            onStringReceived((String) message);
        } else if (message instanceof VerificationService.VerificationRequest) {
            onVerificationRequest((VerificationService.VerificationRequest) message);
        }
        else if (message instanceof MigrationResetPassword){
            onMigrationResetPassword((MigrationResetPassword)message);
        }
    }

    @Override
    public void onError(Object message) {
        // Precondition: non-string errors must be VerificationErrorRequest, or this cast throws;
        // string errors reach onErrorMessage instead.
        onVerificationError((VerificationService.VerificationErrorRequest) message);
    }

    public void onVerificationRequest(VerificationService.VerificationRequest verificationRequest) {
    }

    public void onMigrationResetPassword(MigrationResetPassword migrationResetPassword){}

    public void onStringReceived(String message) {
    }
}
