/*
 * Runnable that, when run, gives one AccountListener an avatar upload failure, passing the stored
 * error code and reason unchanged. UserServiceImpl posts one per listener.
 */
package app.account;

import app.auth.AccountListener;

public final class AvatarUploadFailedNotifier implements Runnable {
    public final Object reason;
    public final int errorCode;
    public final AccountListener listener;

    public AvatarUploadFailedNotifier(AccountListener listener, int errorCode, Object reason) {
        this.listener = listener;
        this.errorCode = errorCode;
        this.reason = reason;
    }

    @Override
    public final void run() {
        listener.onAvatarUploadFailed(errorCode, reason);
    }
}
