/*
 * Delivers one login failure to an AuthListener when it is run, with the error code fixed at 5002
 * and the reason taken from the caller.
 */
package app.account;

import app.auth.AuthListener;

/**
 * Runnable that notifies an AuthListener of a login failure.
 */
public final class LoginFailedNotifier implements Runnable {
    public final AuthListener listener;
    public final int errorCode;
    public final int reason;

    public LoginFailedNotifier(AuthListener listener, int reason) {
        this.listener = listener;
        this.errorCode = 5002;
        this.reason = reason;
    }

    @Override
    public final void run() {
        listener.onLoginFailed(errorCode, reason);
    }
}
