/*
 * Delivers a group-send policy violation for one message to one listener, with the recipients and
 * a detail string, as a Runnable.
 */
package app.conversations;

import com.gartabex.data.Conversation;
import com.gartabex.data.Message;

import java.util.List;

import app.messaging2.ConversationListener;

public final class SendGroupPolicyViolationNotifier implements Runnable {
    public final Conversation conversation;
    public final String detail;
    public final int errorCode;
    public final ConversationListener listener;
    public final Message message;
    public final List recipients;

    public SendGroupPolicyViolationNotifier(final ConversationListener listener, final Conversation conversation, final Message message, final List recipients, final String detail) {
        this.listener = listener;
        this.conversation = conversation;
        this.message = message;
        // The error code is fixed at 10 for every instance, the same value the other
        // policy-violation notifiers use.
        this.errorCode = 10;
        this.recipients = recipients;
        this.detail = detail;
    }

    @Override
    public final void run() {
        this.listener.onSendGroupMessagePolicyViolation(this.conversation, this.message, this.errorCode, this.recipients, this.detail);
    }
}
