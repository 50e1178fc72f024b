package app.account;

import app.auth.AccountListener;

/**
 * Runnable that notifies an AccountListener that a matchable was deleted successfully.
 */
public final class MatchableDeletedNotifier implements Runnable {
    public final AccountListener listener;

    public MatchableDeletedNotifier(AccountListener listener) {
        this.listener = listener;
    }

    /**
     * Carries no data; the listener learns only that the deletion succeeded.
     */
    @Override
    public final void run() {
        listener.onMatchableDeleted();
    }
}
