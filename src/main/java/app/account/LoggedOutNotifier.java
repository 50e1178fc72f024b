package app.account;

import app.auth.AuthListener;

import com.gartabex.data.User;

/**
 * Runnable that notifies an AuthListener that the user has been logged out.
 */
public final class LoggedOutNotifier implements Runnable {
    public final UserServiceImpl service;
    public final AuthListener listener;
    public final User user;

    public LoggedOutNotifier(UserServiceImpl service, AuthListener listener) {
        this.service = service;
        this.listener = listener;
        this.user = service.currentUser;
    }

    @Override
    public final void run() {
        // The user held when the notifier was built: the logout clears currentUser before this
        // runs.
        listener.onLoggedOut(user, 0);
    }
}
