package app.auth;

/**
 * Told how a block or unblock request ended.
 */
public interface BlockingDialogListener {

    void onBlockingContactMethodSuccess();

    void onUnblockingContactMethodSuccess();

    void onBlockingContactMethodFailed(int errorCode, int responseCode);
}
