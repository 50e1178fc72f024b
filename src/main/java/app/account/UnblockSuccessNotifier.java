package app.account;

import app.auth.BlockingDialogListener;

/**
 * Runnable that notifies all blocking dialog listeners of a successful contact method unblock operation.
 * Dispatched through the block manager's TaskExecutor.
 */
public final class UnblockSuccessNotifier implements Runnable {
    public final ContactBlockManager manager;

    public UnblockSuccessNotifier(ContactBlockManager manager) {
        this.manager = manager;
    }

    /**
     * Walks the manager's listener list without taking any lock.
     */
    @Override
    public final void run() {
        for (BlockingDialogListener listener : manager.listeners) {
            listener.onUnblockingContactMethodSuccess();
        }
    }
}
