/*
 * Runnable that passes the phone number from a 201 allocation reply to one listener. TptnManager
 * posts it only for a non-empty number, after the finish notices.
 */
package tptn;

import app.locale.LocaleFetchListener;

public final class TptnByLocaleSuccessNotifier implements Runnable {
    public final LocaleFetchListener listener;
    public final String phoneNumber;

    public TptnByLocaleSuccessNotifier(final LocaleFetchListener listener, final String phoneNumber) {
        this.listener = listener;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void run() {
        this.listener.onGetNewTptnByLocaleSuccess(this.phoneNumber);
    }
}
