package app.account;

import app.auth.AccountListener;

import java.util.List;

/**
 * Runnable that notifies the account listener of a ledger update.
 */
public final class LedgerUpdatedNotifier implements Runnable {
    public final AccountListener listener;
    public final List entries;

    public LedgerUpdatedNotifier(AccountListener listener, List entries) {
        this.listener = listener;
        // The list is stored as given, not copied here, so changes made before run reach the
        // listener.
        this.entries = entries;
    }

    @Override
    public final void run() {
        listener.onLedgerUpdated(entries);
    }
}
