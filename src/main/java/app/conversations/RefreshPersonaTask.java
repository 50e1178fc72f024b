/*
 * Loads the current persona's conversations unless history is already loaded or no user is logged
 * in.
 */
package app.conversations;

import com.gartabex.util.LogHelper;

public final class RefreshPersonaTask implements Runnable {
    public final ConversationController manager;

    public RefreshPersonaTask(final ConversationController manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        int trace = ConversationController.DEBUG_TRACE;
        this.manager.historyLoaded.get();
        LogHelper.logDebug();
        // The checks short-circuit from left to right, so loading happens only when history is not
        // loaded, a user service exists and that service reports a login.
        if (!this.manager.historyLoaded.get() && this.manager.userService != null && this.manager.userService.isLoggedIn()) {
            this.manager.loadConversations(this.manager.userService.getUser().getCurrentPersona());
        }
    }
}
