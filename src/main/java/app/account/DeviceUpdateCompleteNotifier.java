package app.account;

import app.auth.AccountListener;

/**
 * Runnable that notifies an AccountListener that the device update has completed successfully.
 * Dispatched through a TaskExecutor.
 */
public final class DeviceUpdateCompleteNotifier implements Runnable {
    /**
     * DeviceUpdateTask posts one instance per account listener after a response code of 200 to
     * 205.
     */
    public final AccountListener listener;

    public DeviceUpdateCompleteNotifier(AccountListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.onUserDeviceUpdateComplete();
    }
}
