package app.dispatch;

import app.auth.AuthListener;
import app.auth.AuthListenerRegistry;

/**
 * Tells one auth listener, on the poster's thread, that the provider's tokens changed (a new
 * ticket). kind is the caller's tag for the change.
 */
public final class ListenerNotifier implements Runnable {
    private final AuthListener listener;
    private final AuthListenerRegistry provider;
    private final int kind;

    public ListenerNotifier(AuthListener listener, AuthListenerRegistry provider, int kind) {
        this.listener = listener;
        this.provider = provider;
        this.kind = kind;
    }

    @Override
    public void run() {
        listener.onAuthenticationUpdated(provider.getTokenStore());
    }
}
