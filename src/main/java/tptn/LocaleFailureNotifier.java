/*
 * Runnable that, when run, passes one stored failure code to one listener's
 * onFetchAvailableLocaleFailure. This lets the call be posted and made later.
 */
package tptn;

import app.locale.LocaleFetchListener;

public final class LocaleFailureNotifier implements Runnable {
    public final LocaleFetchListener listener;
    public final Object code;

    public LocaleFailureNotifier(final LocaleFetchListener listener, final Object code) {
        this.listener = listener;
        this.code = code;
    }

    @Override
    public void run() {
        this.listener.onFetchAvailableLocaleFailure(this.code);
    }
}
