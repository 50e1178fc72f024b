/*
 * Runnable that tells one listener an allocation attempt has ended. It is posted before that
 * attempt's success or failure notice.
 */
package tptn;

import app.locale.LocaleFetchListener;

public final class TptnFinishNotifier implements Runnable {
    public final LocaleFetchListener listener;

    public TptnFinishNotifier(final LocaleFetchListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.onGetNewTptnByLocaleIdFinish();
    }
}
