/*
 * Delivers a single-message policy violation to one listener, with a reason and a detail string,
 * wrapped as a Runnable so it can run later.
 */
package app.conversations;

import com.gartabex.data.Conversation;
import com.gartabex.data.Message;

import app.messaging2.ConversationListener;

public final class SendPolicyViolationNotifier implements Runnable {
    public final Conversation conversation;
    public final String detail;
    public final int errorCode;
    public final ConversationListener listener;
    public final Message message;
    public final String reason;

    public SendPolicyViolationNotifier(final ConversationListener listener, final Conversation conversation, final Message message, final String reason, final String detail) {
        this.listener = listener;
        this.conversation = conversation;
        this.message = message;
        // The code is fixed at 10, the same as the group variants, so the callback rather than the
        // code identifies this case.
        this.errorCode = 10;
        this.reason = reason;
        this.detail = detail;
    }

    @Override
    public final void run() {
        this.listener.onSendMessagePolicyViolation(this.conversation, this.message, this.errorCode, this.reason, this.detail);
    }
}
