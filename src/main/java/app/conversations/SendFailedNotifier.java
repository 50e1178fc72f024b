/*
 * Reports a failed send of one message to one listener when run as a Runnable, always with the
 * fixed code 3.
 */
package app.conversations;

import com.gartabex.data.Conversation;
import com.gartabex.data.Message;

import app.messaging2.ConversationListener;

public final class SendFailedNotifier implements Runnable {
    public final Conversation conversation;
    public final ConversationListener listener;
    public final Message message;

    public SendFailedNotifier(final ConversationListener listener, final Conversation conversation, final Message message) {
        this.listener = listener;
        this.conversation = conversation;
        this.message = message;
    }

    @Override
    public final void run() {
        // SendFailedWithCodeNotifier is the variant for reporting a code other than 3.
        this.listener.onSendMessageFailed(this.conversation, this.message, 3);
    }
}
