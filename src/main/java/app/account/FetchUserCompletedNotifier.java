/*
 * Runnable that gives a single AccountListener one completed user fetch with its message.
 * UserServiceImpl posts one per registered listener through its callback poster.
 */
package app.account;

import app.auth.AccountListener;

public final class FetchUserCompletedNotifier implements Runnable {
    public final AccountListener listener;
    public final String message;

    public FetchUserCompletedNotifier(AccountListener listener, String message) {
        this.listener = listener;
        this.message = message;
    }

    @Override
    public final void run() {
        listener.onFetchUserCompleted(message);
    }
}
