/*
 * Sends the local user's chat state for one chat through the client's chat-state extension when
 * run. It reads the client from the shared wrapper at run time, so it does nothing if the client,
 * its context or its session object is missing by then.
 */
package app.messaging;

import com.gartabex.data.Conversation;
import com.gartabex.util.LogHelper;

import java.util.Objects;

import telnolor.jaxmpp.core.client.exceptions.JaxmppException;
import telnolor.jaxmpp.core.client.xmpp.modules.chat.Chat;
import telnolor.jaxmpp.core.client.xmpp.modules.chat.MessageModule;
import telnolor.jaxmpp.core.client.xmpp.modules.chat.xep0085.ChatState;
import telnolor.jaxmpp.core.client.xmpp.modules.chat.xep0085.ChatStateExtension;

public final class ChatStateTask implements Runnable {
    public final Chat chat;
    public final Conversation conversation;
    public final XmppMessageWrapper wrapper;
    public final ChatState state;

    public ChatStateTask(XmppMessageWrapper xmppMessageWrapper, Chat chat, ChatState chatState, String toJid, Conversation conversation) {
        this.wrapper = xmppMessageWrapper;
        this.chat = chat;
        this.state = chatState;
        this.conversation = conversation;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Any missing link in this chain ends the task silently, with no state sent and no
        // reconnect scheduled.
        if (this.wrapper.client == null || this.wrapper.client.getContext() == null || this.wrapper.client.getContext().getSessionObject() == null) {
            return;
        }
        try {
            // The message module, its extension chain and the chat-state extension are looked up
            // again on every run rather than kept in fields.
            this.wrapper.client.getModule(MessageModule.class).getExtensionChain().getExtension(ChatStateExtension.class).setOwnChatState(this.chat, this.state);
        } catch (JaxmppException e) {
            LogHelper.logError();
            // A protocol error schedules a reconnect with the stored password; any other exception
            // is only logged.
            this.wrapper.scheduleReconnect(this.wrapper.password);
            this.conversation.getId();
            Objects.requireNonNull(this.wrapper);
        } catch (Exception e) {
            LogHelper.logError();
        }
    }
}
