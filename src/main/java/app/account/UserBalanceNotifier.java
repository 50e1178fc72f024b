package app.account;

import app.auth.AccountListener;

/**
 * Runnable that notifies the account listener of an updated user balance.
 */
public final class UserBalanceNotifier implements Runnable {
    public final AccountListener listener;

    public UserBalanceNotifier(AccountListener listener) {
        this.listener = listener;
    }

    /**
     * Carries no data, so the listener must read the new balance itself.
     */
    @Override
    public final void run() {
        listener.onUserBalanceUpdated();
    }
}
