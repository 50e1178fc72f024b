// Stand-in for the XMPP client library's chat message module (telnolor.jaxmpp).
package telnolor.jaxmpp.core.client.xmpp.modules.chat;

import java.util.List;

import telnolor.jaxmpp.core.client.Context;
import telnolor.jaxmpp.core.client.JID;
import telnolor.jaxmpp.core.client.SessionObject;
import telnolor.jaxmpp.core.client.criteria.Criteria;
import telnolor.jaxmpp.core.client.eventbus.EventHandler;
import telnolor.jaxmpp.core.client.eventbus.JaxmppEvent;
import telnolor.jaxmpp.core.client.exceptions.JaxmppException;
import telnolor.jaxmpp.core.client.xml.Element;
import telnolor.jaxmpp.core.client.xml.XMLException;
import telnolor.jaxmpp.core.client.xmpp.modules.AbstractStanzaExtendableModule;
import telnolor.jaxmpp.core.client.xmpp.modules.Extension;
import telnolor.jaxmpp.core.client.xmpp.stanzas.Message;
import telnolor.jaxmpp.core.client.xmpp.stanzas.StanzaType;

public class MessageModule extends AbstractStanzaExtendableModule<Message> {

    private static final Criteria CRIT = new Criteria() {
        @Override
        public Criteria add(Criteria criteria) {
            return this;
        }

        @Override
        public boolean match(Element element) throws XMLException {
            return "message".equals(element.getName())
                    && !StanzaType.error.name().equals(element.getAttribute("type"))
                    && element.getChildrenNS(MessageCarbonsModule.XMLNS).isEmpty();
        }
    };

    private final ChatManager chatManager = new ChatManager();

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        chatManager.context = context;
    }

    public Chat createChat(JID jid) throws JaxmppException {
        return chatManager.createChat(jid);
    }

    public ChatManager getChatManager() {
        return chatManager;
    }

    public List<Chat> getChats() {
        return chatManager.getChats();
    }

    @Override
    public Criteria getCriteria() {
        return CRIT;
    }

    @Override
    public String[] getFeatures() {
        return getFeaturesWithExtensions(null);
    }

    /** Finds or opens the sender's chat, runs the extensions, then tells MessageReceived. */
    @Override
    public void process(Message message) throws JaxmppException {
        JID from = message.getFrom();
        if (from == null) {
            return;
        }
        Chat chat = chatManager.getChat(from.getBareJid());
        String thread = message.getThread();
        if (chat == null) {
            chat = chatManager.createChat(from);
            if (thread != null) {
                chat.setThreadId(thread);
            }
        } else if (thread != null && !thread.equals(chat.getThreadId())) {
            chat.setThreadId(thread);
            fireEvent(new ChatUpdatedHandler.ChatUpdatedEvent(context.getSessionObject(), chat));
        }
        for (Extension extension : getExtensionChain().getExtensions()) {
            if (extension instanceof MessageModuleExtension) {
                message = ((MessageModuleExtension) extension).beforeMessageProcess(message, chat);
                if (message == null) {
                    return;
                }
            }
        }
        fireEvent(new MessageReceivedHandler.MessageReceivedEvent(context.getSessionObject(), chat, message));
    }

    /** Runs the extensions' send hooks on an outgoing message. */
    public Message prepareToSend(Message message) throws JaxmppException {
        for (Extension extension : getExtensionChain().getExtensions()) {
            if (extension instanceof MessageModuleExtension) {
                message = ((MessageModuleExtension) extension).beforeSend(message);
            }
        }
        return message;
    }

    public interface ChatUpdatedHandler extends EventHandler {

        void onChatUpdated(SessionObject sessionObject, Chat chat);

        class ChatUpdatedEvent extends JaxmppEvent<ChatUpdatedHandler> {

            private final Chat chat;

            public ChatUpdatedEvent(SessionObject sessionObject, Chat chat) {
                super(sessionObject);
                this.chat = chat;
            }

            @Override
            public void dispatch(ChatUpdatedHandler handler) {
                handler.onChatUpdated(sessionObject, chat);
            }
        }
    }

    public interface MessageReceivedHandler extends EventHandler {

        void onMessageReceived(SessionObject sessionObject, Chat chat, Message message);

        class MessageReceivedEvent extends JaxmppEvent<MessageReceivedHandler> {

            private final Chat chat;
            private final Message message;

            public MessageReceivedEvent(SessionObject sessionObject, Chat chat, Message message) {
                super(sessionObject);
                this.chat = chat;
                this.message = message;
            }

            @Override
            public void dispatch(MessageReceivedHandler handler) {
                handler.onMessageReceived(sessionObject, chat, message);
            }

            public Chat getChat() {
                return chat;
            }

            public Message getMessage() {
                return message;
            }
        }
    }
}
