package app.account;

import app.auth.AuthListener;

/**
 * Runnable that notifies an AuthListener that the user has been logged out.
 */
public final class LoggedOutNotifier implements Runnable {
    public final UserServiceImpl service;
    public final AuthListener listener;

    public LoggedOutNotifier(UserServiceImpl service, AuthListener listener) {
        this.service = service;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // Reads currentUser when the notifier runs, not when it is built, so it reports the user
        // held at dispatch time.
        listener.onLoggedOut(service.currentUser, 0);
    }
}
