package app.account;

import app.auth.AccountListener;

/**
 * Runnable that notifies an AccountListener that the device update has failed.
 * Dispatched through a TaskExecutor.
 */
public final class DeviceUpdateFailedNotifier implements Runnable {
    public final AccountListener listener;
    /**
     * Holds the raw response code of the device PATCH, which is any value outside 200 to 205.
     */
    public final int errorCode;

    public DeviceUpdateFailedNotifier(AccountListener listener, int errorCode) {
        this.listener = listener;
        this.errorCode = errorCode;
    }

    @Override
    public final void run() {
        listener.onUserDeviceUpdateFailed(errorCode);
    }
}
