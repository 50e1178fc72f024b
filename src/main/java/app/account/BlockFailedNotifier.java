package app.account;

import app.auth.BlockingDialogListener;

/**
 * Runnable that notifies all blocking dialog listeners of a contact method block/unblock failure.
 * Dispatched through the block manager's TaskExecutor.
 */
public final class BlockFailedNotifier implements Runnable {
    public final ContactBlockManager manager;
    /**
     * 1001 when no response arrived (responseCode is then 0), 1002 when the server answered with a
     * non-success code.
     */
    public final int errorCode;
    public final int responseCode;

    public BlockFailedNotifier(ContactBlockManager manager, int errorCode, int responseCode) {
        this.manager = manager;
        this.errorCode = errorCode;
        this.responseCode = responseCode;
    }

    @Override
    public final void run() {
        for (BlockingDialogListener listener : manager.listeners) {
            listener.onBlockingContactMethodFailed(errorCode, responseCode);
        }
    }
}
