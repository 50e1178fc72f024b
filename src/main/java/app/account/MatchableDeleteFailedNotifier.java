package app.account;

import app.auth.AccountListener;

/**
 * Runnable that notifies an AccountListener that a matchable deletion failed.
 */
public final class MatchableDeleteFailedNotifier implements Runnable {
    public final AccountListener listener;

    public MatchableDeleteFailedNotifier(AccountListener listener) {
        this.listener = listener;
    }

    /**
     * No error code is passed, so the listener cannot tell one failure cause from another.
     */
    @Override
    public final void run() {
        listener.onErrorDeletingMatchable();
    }
}
