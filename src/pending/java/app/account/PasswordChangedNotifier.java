package app.account;

import app.listeners.ElretecListener;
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
        listener.onRequestSucceeded(ChangePasswordResponse.ChangePassword.SUCCESSFUL);
    }
}
