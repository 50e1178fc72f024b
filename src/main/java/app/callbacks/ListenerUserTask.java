package app.callbacks;

import com.gartabex.data.User;

import app.auth.AuthListener;

/**
 * Tells one auth listener, on the poster's thread, that the user's session ended.
 */
public final class ListenerUserTask implements Runnable {
    private final AuthListener listener;
    private final User user;
    private final int reason;
    private final int flags;

    public ListenerUserTask(AuthListener listener, User user, int reason, int flags) {
        this.listener = listener;
        this.user = user;
        this.reason = reason;
        this.flags = flags;
    }

    @Override
    public void run() {
        listener.onLoggedOut(user, reason);
    }
}
