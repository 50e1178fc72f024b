package app.messaging;

import com.gartabex.data.Conversation;
import com.gartabex.util.LogHelper;

import java.util.Objects;

import telnolor.jaxmpp.core.client.exceptions.JaxmppException;
import telnolor.jaxmpp.core.client.xmpp.modules.chat.Chat;
import telnolor.jaxmpp.core.client.xmpp.modules.chat.MessageModule;
import telnolor.jaxmpp.core.client.xmpp.modules.chat.xep0085.ChatState;
import telnolor.jaxmpp.core.client.xmpp.modules.chat.xep0085.ChatStateExtension;

/**
 * Sends this user's chat state for one chat. The constructor's String argument is not kept.
 */
public final class ChatStateTask implements Runnable {
    public final Chat chat;
    public final Conversation conversation;
    public final XmppMessageWrapper this$0;
    public final ChatState state;

    public ChatStateTask(XmppMessageWrapper xmppMessageWrapper, Chat chat, ChatState chatState, String str, Conversation conversation) {
        this.this$0 = xmppMessageWrapper;
        this.chat = chat;
        this.state = chatState;
        this.conversation = conversation;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Nothing is sent without a client, context and session object.
        if (this.this$0.client == null || this.this$0.client.getContext() == null || this.this$0.client.getContext().getSessionObject() == null) {
            return;
        }
        try {
            this.this$0.client.getModule(MessageModule.class).getExtensionChain().getExtension(ChatStateExtension.class).setOwnChatState(this.chat, this.state);
        } catch (JaxmppException e) {
            LogHelper.logError();
            // A protocol error schedules a reconnect with the stored password; any other exception
            // is only logged.
            this.this$0.scheduleReconnect(this.this$0.password);
            this.conversation.getId();
            Objects.requireNonNull(this.this$0);
        } catch (Exception unused) {
            LogHelper.logError();
        }
    }
}
