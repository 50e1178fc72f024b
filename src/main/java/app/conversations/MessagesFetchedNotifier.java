/*
 * Packages a fetched list of messages, its conversation and a count so the listener's fetched
 * callback can be run later as a Runnable.
 */
package app.conversations;

import com.gartabex.data.Conversation;

import java.util.List;

import app.messaging2.ConversationListener;

public final class MessagesFetchedNotifier implements Runnable {
    public final int count;
    public final Conversation conversation;
    public final ConversationListener listener;
    public final List messages;

    public MessagesFetchedNotifier(final ConversationListener listener, final Conversation conversation, final List messages, final int count) {
        this.listener = listener;
        this.conversation = conversation;
        this.messages = messages;
        // The count is passed through unchanged and is not derived from the list's size here.
        this.count = count;
    }

    @Override
    public final void run() {
        this.listener.onMessagesFetched(this.conversation, this.messages, this.count);
    }
}
