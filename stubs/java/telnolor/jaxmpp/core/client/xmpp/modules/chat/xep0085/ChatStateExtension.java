// Stand-in for the XMPP client library's XEP-0085 chat state extension (telnolor.jaxmpp).
package telnolor.jaxmpp.core.client.xmpp.modules.chat.xep0085;

import java.util.List;

import telnolor.jaxmpp.core.client.SessionObject;
import telnolor.jaxmpp.core.client.eventbus.EventHandler;
import telnolor.jaxmpp.core.client.eventbus.JaxmppEvent;
import telnolor.jaxmpp.core.client.exceptions.JaxmppException;
import telnolor.jaxmpp.core.client.xml.Element;
import telnolor.jaxmpp.core.client.xml.ElementFactory;
import telnolor.jaxmpp.core.client.xmpp.modules.chat.Chat;
import telnolor.jaxmpp.core.client.xmpp.modules.chat.ChatManager;
import telnolor.jaxmpp.core.client.xmpp.modules.chat.MessageModuleExtension;
import telnolor.jaxmpp.core.client.xmpp.stanzas.Message;
import telnolor.jaxmpp.core.client.xmpp.stanzas.StanzaType;

public class ChatStateExtension implements MessageModuleExtension {

    private final ChatManager chatManager;
    private boolean disabled;

    public ChatStateExtension(ChatManager chatManager) {
        this.chatManager = chatManager;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    /** Sends the user's own state in the chat, unless disabled. */
    public void setOwnChatState(Chat chat, ChatState state) throws JaxmppException {
        if (disabled || chat == null || state == null) {
            return;
        }
        Message message = Message.create();
        message.setTo(chat.getJid());
        message.setType(StanzaType.chat);
        message.setThread(chat.getThreadId());
        message.addChild(ElementFactory.create(state.name(), null, ChatState.XMLNS));
        chatManager.getContext().getWriter().write(message);
    }

    @Override
    public Message beforeMessageProcess(Message message, Chat chat) throws JaxmppException {
        List<Element> states = message.getChildrenNS(ChatState.XMLNS);
        if (!disabled && !states.isEmpty()) {
            ChatState state = ChatState.fromElement(states.get(0));
            if (state != null) {
                chatManager.getContext().getEventBus().fire(
                        new ChatStateChangedHandler.ChatStateChangedEvent(chatManager.getContext().getSessionObject(), chat, state));
            }
        }
        return message;
    }

    @Override
    public Message beforeSend(Message message) {
        return message;
    }

    @Override
    public String[] getFeatures() {
        return new String[]{ChatState.XMLNS};
    }

    public interface ChatStateChangedHandler extends EventHandler {

        void onChatStateChanged(SessionObject sessionObject, Chat chat, ChatState state);

        class ChatStateChangedEvent extends JaxmppEvent<ChatStateChangedHandler> {

            private final Chat chat;
            private final ChatState state;

            public ChatStateChangedEvent(SessionObject sessionObject, Chat chat, ChatState state) {
                super(sessionObject);
                this.chat = chat;
                this.state = state;
            }

            @Override
            public void dispatch(ChatStateChangedHandler handler) {
                handler.onChatStateChanged(sessionObject, chat, state);
            }
        }
    }
}
