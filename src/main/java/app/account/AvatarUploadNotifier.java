package app.account;

import app.auth.AccountListener;

/**
 * Runnable that notifies the account listener of a successful avatar upload.
 */
public final class AvatarUploadNotifier implements Runnable {
    public final AccountListener listener;
    public final Object avatar;

    public AvatarUploadNotifier(AccountListener listener, Object avatar) {
        this.listener = listener;
        // Passed to the listener unchanged; the listener decides how to interpret it.
        this.avatar = avatar;
    }

    @Override
    public final void run() {
        listener.onAvatarUploadSuccess(avatar);
    }
}
