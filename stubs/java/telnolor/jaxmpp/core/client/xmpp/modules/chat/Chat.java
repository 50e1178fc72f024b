// Stand-in for the XMPP client library's one-to-one chat (telnolor.jaxmpp).
package telnolor.jaxmpp.core.client.xmpp.modules.chat;

import telnolor.jaxmpp.core.client.JID;
import telnolor.jaxmpp.core.client.exceptions.JaxmppException;
import telnolor.jaxmpp.core.client.xmpp.stanzas.Message;
import telnolor.jaxmpp.core.client.xmpp.stanzas.StanzaType;

public class Chat {

    private final ChatManager manager;
    private JID jid;
    private String threadId;

    Chat(ChatManager manager, JID jid, String threadId) {
        this.manager = manager;
        this.jid = jid;
        this.threadId = threadId;
    }

    public JID getJid() {
        return jid;
    }

    public String getThreadId() {
        return threadId;
    }

    public void setJid(JID jid) {
        this.jid = jid;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    /** Sends a chat message with this chat's thread. */
    public Message sendMessage(String body) throws JaxmppException {
        Message message = Message.create();
        message.setTo(jid);
        message.setType(StanzaType.chat);
        message.setThread(threadId);
        message.setBody(body);
        manager.send(this, message);
        return message;
    }

    @Override
    public String toString() {
        return "Chat[" + jid + ", thread " + threadId + "]";
    }
}
