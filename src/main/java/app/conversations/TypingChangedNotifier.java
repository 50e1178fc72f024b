/*
 * Delivers a typing-state change for one contact method in one conversation to one listener as a
 * Runnable, passing the boolean through unchanged so the call runs later with exactly these
 * values.
 */
package app.conversations;

import com.gartabex.data.ContactMethod;
import com.gartabex.data.Conversation;

import app.messaging2.ConversationListener;

public final class TypingChangedNotifier implements Runnable {
    public final ContactMethod contactMethod;
    public final Conversation conversation;
    public final ConversationListener listener;
    public final boolean typing;

    public TypingChangedNotifier(final ConversationListener listener, final Conversation conversation, final ContactMethod contactMethod, final boolean typing) {
        this.listener = listener;
        this.conversation = conversation;
        this.contactMethod = contactMethod;
        this.typing = typing;
    }

    @Override
    public final void run() {
        this.listener.onTypingChanged(this.conversation, this.contactMethod, this.typing);
    }
}
