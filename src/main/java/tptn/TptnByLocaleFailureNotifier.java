/*
 * Runnable that delivers one allocation failure to one listener. The code is either an Integer
 * status such as 403 or a text tag such as "GartabexAuthorizationException", and the message may
 * be empty.
 */
package tptn;

import app.locale.LocaleFetchListener;

public final class TptnByLocaleFailureNotifier implements Runnable {
    public final LocaleFetchListener listener;
    public final Object code;
    public final String message;

    public TptnByLocaleFailureNotifier(final LocaleFetchListener listener, final Object code, final String message) {
        this.listener = listener;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        this.listener.onGetNewTptnByLocaleFailure(this.code, this.message);
    }
}
