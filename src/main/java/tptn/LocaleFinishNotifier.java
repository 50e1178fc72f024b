/*
 * Runnable that tells one listener a locale fetch has ended. TptnManager posts it ahead of each
 * locale success or failure notice.
 */
package tptn;

import app.locale.LocaleFetchListener;

public final class LocaleFinishNotifier implements Runnable {
    public final LocaleFetchListener listener;

    public LocaleFinishNotifier(final LocaleFetchListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.onFetchAvailableLocaleFinish();
    }
}
