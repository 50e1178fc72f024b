/*
 * Runnable that tells a single AccountListener that a user fetch failed, passing the stored
 * message. One is posted per listener when a fetch fails.
 */
package app.account;

import app.auth.AccountListener;

public final class FetchUserFailedNotifier implements Runnable {
    public final AccountListener listener;
    public final String message;

    public FetchUserFailedNotifier(AccountListener listener, String message) {
        this.listener = listener;
        this.message = message;
    }

    @Override
    public final void run() {
        listener.onFetchUserFailed(message);
    }
}
