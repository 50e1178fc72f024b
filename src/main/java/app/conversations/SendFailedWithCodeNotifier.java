/*
 * Reports a failed send of one message to one listener with a code chosen by the caller. It is the
 * variant of SendFailedNotifier that does not fix the code at 3.
 */
package app.conversations;

import com.gartabex.data.Conversation;
import com.gartabex.data.Message;

import app.messaging2.ConversationListener;

public final class SendFailedWithCodeNotifier implements Runnable {
    public final Conversation conversation;
    public final int errorCode;
    public final ConversationListener listener;
    public final Message message;

    public SendFailedWithCodeNotifier(final ConversationListener listener, final Conversation conversation, final Message message, final int errorCode) {
        this.listener = listener;
        this.conversation = conversation;
        this.message = message;
        // The code is forwarded unchanged, with no range check.
        this.errorCode = errorCode;
    }

    @Override
    public final void run() {
        this.listener.onSendMessageFailed(this.conversation, this.message, this.errorCode);
    }
}
