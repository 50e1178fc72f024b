// Stand-in for the XMPP client library's XEP-0199 ping (telnolor.jaxmpp).
package telnolor.jaxmpp.core.client.xmpp.modules;

import telnolor.jaxmpp.core.client.AsyncCallback;
import telnolor.jaxmpp.core.client.JID;
import telnolor.jaxmpp.core.client.UIDGenerator;
import telnolor.jaxmpp.core.client.XMPPException;
import telnolor.jaxmpp.core.client.criteria.Criteria;
import telnolor.jaxmpp.core.client.criteria.ElementCriteria;
import telnolor.jaxmpp.core.client.exceptions.JaxmppException;
import telnolor.jaxmpp.core.client.xml.ElementFactory;
import telnolor.jaxmpp.core.client.xmpp.stanzas.IQ;
import telnolor.jaxmpp.core.client.xmpp.stanzas.Stanza;
import telnolor.jaxmpp.core.client.xmpp.stanzas.StanzaType;

public class PingModule extends AbstractStanzaModule<IQ> {

    public static final String XMLNS = "urn:xmpp:ping";

    private static final Criteria CRIT = ElementCriteria.name("iq").add(ElementCriteria.name("ping", XMLNS));

    @Override
    public Criteria getCriteria() {
        return CRIT;
    }

    @Override
    public String[] getFeatures() {
        return new String[]{XMLNS};
    }

    /** Answers a server ping. */
    @Override
    public void process(IQ stanza) throws JaxmppException {
        if (stanza.getType() == StanzaType.get) {
            IQ result = IQ.create();
            result.setType(StanzaType.result);
            result.setId(stanza.getId());
            result.setTo(stanza.getFrom());
            write(result);
        }
    }

    public void ping(JID jid, PingAsyncCallback callback) throws JaxmppException {
        IQ iq = IQ.create();
        iq.setType(StanzaType.get);
        iq.setId(UIDGenerator.next());
        iq.setTo(jid);
        iq.addChild(ElementFactory.create("ping", null, XMLNS));
        callback.sentTime = System.currentTimeMillis();
        write(iq, callback);
    }

    public abstract static class PingAsyncCallback implements AsyncCallback {

        long sentTime;

        protected abstract void onPong(long time);

        @Override
        public void onError(Stanza responseStanza, XMPPException.ErrorCondition error) throws JaxmppException {
        }

        @Override
        public void onSuccess(Stanza responseStanza) throws JaxmppException {
            onPong(System.currentTimeMillis() - sentTime);
        }
    }
}
