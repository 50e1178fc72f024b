// Stand-in for the XMPP client library's message hooks (telnolor.jaxmpp): run on every message
// received (null stops it) and sent.
package telnolor.jaxmpp.core.client.xmpp.modules.chat;

import telnolor.jaxmpp.core.client.exceptions.JaxmppException;
import telnolor.jaxmpp.core.client.xmpp.modules.Extension;
import telnolor.jaxmpp.core.client.xmpp.stanzas.Message;

public interface MessageModuleExtension extends Extension {

    Message beforeMessageProcess(Message message, Chat chat) throws JaxmppException;

    Message beforeSend(Message message) throws JaxmppException;
}
