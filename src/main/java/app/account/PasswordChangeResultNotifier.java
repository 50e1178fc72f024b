package app.account;

import app.events.ElretecListener;
import com.gartabex.network.responses.ChangePasswordResponse;

/**
 * Runnable that notifies the listener of a password change result.
 */
public final class PasswordChangeResultNotifier implements Runnable {
    public final ElretecListener listener;
    public final ChangePasswordResponse.ChangePassword result;

    public PasswordChangeResultNotifier(ElretecListener listener,
                                         ChangePasswordResponse.ChangePassword result) {
        this.listener = listener;
        this.result = result;
    }

    @Override
    public final void run() {
        // Every result goes to postResult, so the listener must inspect the value rather than
        // rely on which callback fired.
        listener.postResult(result);
    }
}
