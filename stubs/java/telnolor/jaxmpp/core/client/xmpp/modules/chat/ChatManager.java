// Stand-in for the XMPP client library's chat list (telnolor.jaxmpp).
package telnolor.jaxmpp.core.client.xmpp.modules.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import telnolor.jaxmpp.core.client.BareJID;
import telnolor.jaxmpp.core.client.Context;
import telnolor.jaxmpp.core.client.JID;
import telnolor.jaxmpp.core.client.UIDGenerator;
import telnolor.jaxmpp.core.client.exceptions.JaxmppException;
import telnolor.jaxmpp.core.client.xmpp.stanzas.Message;

public class ChatManager {

    private final List<Chat> chats = new CopyOnWriteArrayList<>();
    Context context;

    public Chat createChat(JID jid) {
        Chat chat = new Chat(this, jid, UIDGenerator.next());
        chats.add(chat);
        return chat;
    }

    public Chat getChat(BareJID jid) {
        for (Chat chat : chats) {
            if (chat.getJid().getBareJid().equals(jid)) {
                return chat;
            }
        }
        return null;
    }

    public List<Chat> getChats() {
        return new ArrayList<>(chats);
    }

    public boolean isChatOpenFor(BareJID jid) {
        return getChat(jid) != null;
    }

    public boolean close(Chat chat) {
        return chats.remove(chat);
    }

    public Context getContext() {
        return context;
    }

    void send(Chat chat, Message message) throws JaxmppException {
        context.getWriter().write(message);
    }
}
