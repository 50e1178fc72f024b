package app.account;

import app.events.ElretecListener;
import com.gartabex.network.responses.ChangePasswordResponse;

/**
 * Runnable that notifies the listener of a successful password change.
 */
public final class PasswordChangedNotifier implements Runnable {
    public final ElretecListener listener;

    public PasswordChangedNotifier(ElretecListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        // Uses the same callback as every other result, always with the SUCCESSFUL value.
        listener.postResult(ChangePasswordResponse.ChangePassword.SUCCESSFUL);
    }
}
