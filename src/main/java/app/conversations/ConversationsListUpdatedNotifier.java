/*
 * Wraps one listener's list-updated callback, which takes no arguments, in a Runnable so it can be
 * run later on whichever thread runs it.
 */
package app.conversations;

import app.messaging2.ConversationListener;

public final class ConversationsListUpdatedNotifier implements Runnable {
    public final ConversationListener listener;

    public ConversationsListUpdatedNotifier(final ConversationListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.listener.onConversationsListUpdated();
    }
}
