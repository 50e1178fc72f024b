package tptn;

import app.locale.LocaleFetchListener;

/**
 * Runnable that reports a completed allocation after the user reload. personaId carries the tag
 * from the user-fetch callback, and requestKey carries the allocated phone number that was held as
 * the pending key.
 */
public final class TptnSuccessNotifier implements Runnable {
    public final LocaleFetchListener listener;
    public final String personaId;
    public final String requestKey;

    public TptnSuccessNotifier(final LocaleFetchListener listener, final String personaId, final String requestKey) {
        this.listener = listener;
        this.personaId = personaId;
        this.requestKey = requestKey;
    }

    @Override
    public void run() {
        this.listener.onTptnAllocationSucceeded(this.personaId, this.requestKey);
    }
}
