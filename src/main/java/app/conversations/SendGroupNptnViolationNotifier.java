/*
 * Delivers an Nptn allocation-policy violation for a group send to one listener. It carries the
 * conversation, an address, the group conversation, a label, the recipients and a detail string,
 * and it logs a debug entry first.
 */
package app.conversations;

import com.gartabex.data.Conversation;
import com.gartabex.util.LogHelper;

import java.util.List;

import app.messaging2.ConversationListener;

public final class SendGroupNptnViolationNotifier implements Runnable {
    public final Conversation conversation;
    public final String address;
    public final Conversation groupConversation;
    public final List recipients;
    public final String detail;
    public final String label;
    public final ConversationListener listener;
    public final int code;

    public SendGroupNptnViolationNotifier(final ConversationListener listener, final Conversation conversation, final String address, final Conversation groupConversation, final String label, final List recipients, final String detail) {
        this.listener = listener;
        this.conversation = conversation;
        this.address = address;
        this.groupConversation = groupConversation;
        this.label = label;
        this.recipients = recipients;
        // The code is fixed at 10 for every instance, and the constructor takes no code argument.
        this.code = 10;
        this.detail = detail;
    }

    @Override
    public final void run() {
        int trace = ConversationController.DEBUG_TRACE;
        LogHelper.logDebug();
        // The group conversation must be non-null because its id is read here as a separate
        // argument. A null throws NullPointerException when the task runs.
        this.listener.onSendGroupMessageNptnAllocationPolicyViolation(this.conversation, this.address, this.groupConversation, this.groupConversation.getId(), this.label, this.recipients, this.code, this.detail);
    }
}
