package app.account;

import app.auth.BlockingDialogListener;

/**
 * Runnable that notifies all blocking dialog listeners of a successful contact method block operation.
 * Dispatched through the block manager's TaskExecutor.
 */
public final class BlockSuccessNotifier implements Runnable {
    public final ContactBlockManager manager;

    public BlockSuccessNotifier(ContactBlockManager manager) {
        this.manager = manager;
    }

    /**
     * By now the map holds true for each method, so listeners can query isBlocked right away.
     */
    @Override
    public final void run() {
        for (BlockingDialogListener listener : manager.listeners) {
            listener.onBlockingContactMethodSuccess();
        }
    }
}
