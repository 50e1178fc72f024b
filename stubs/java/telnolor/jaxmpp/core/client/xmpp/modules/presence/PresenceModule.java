// Stand-in for the XMPP client library's presence module (telnolor.jaxmpp).
package telnolor.jaxmpp.core.client.xmpp.modules.presence;

import telnolor.jaxmpp.core.client.BareJID;
import telnolor.jaxmpp.core.client.JID;
import telnolor.jaxmpp.core.client.SessionObject;
import telnolor.jaxmpp.core.client.XmppSessionListener;
import telnolor.jaxmpp.core.client.criteria.Criteria;
import telnolor.jaxmpp.core.client.criteria.ElementCriteria;
import telnolor.jaxmpp.core.client.eventbus.EventHandler;
import telnolor.jaxmpp.core.client.eventbus.JaxmppEvent;
import telnolor.jaxmpp.core.client.exceptions.JaxmppException;
import telnolor.jaxmpp.core.client.xmpp.modules.AbstractStanzaModule;
import telnolor.jaxmpp.core.client.xmpp.stanzas.Presence;
import telnolor.jaxmpp.core.client.xmpp.stanzas.StanzaType;

public class PresenceModule extends AbstractStanzaModule<Presence> implements XmppSessionListener {

    public static final String PRESENCE_STORE_KEY = "PresenceModule#PRESENCE_STORE";

    private static final Criteria CRIT = ElementCriteria.name("presence");

    public static PresenceStore getPresenceStore(SessionObject sessionObject) {
        return sessionObject.getProperty(PRESENCE_STORE_KEY);
    }

    public static void setPresenceStore(SessionObject sessionObject, PresenceStore store) {
        sessionObject.setProperty(PRESENCE_STORE_KEY, store);
    }

    /** Sends the initial available presence. */
    @Override
    public void afterLogin() throws JaxmppException {
        write(Presence.create());
    }

    @Override
    public Criteria getCriteria() {
        return CRIT;
    }

    @Override
    public String[] getFeatures() {
        return null;
    }

    @Override
    public void process(Presence presence) throws JaxmppException {
        StanzaType type = presence.getType();
        JID from = presence.getFrom();
        if (from == null) {
            return;
        }
        if (type == StanzaType.subscribe) {
            fireEvent(new SubscribeRequestHandler.SubscribeRequestEvent(context.getSessionObject(), presence, from.getBareJid()));
            return;
        }
        if (type != null && type != StanzaType.unavailable) {
            return;
        }
        PresenceStore store = getPresenceStore(context.getSessionObject());
        if (store != null) {
            store.update(presence);
        }
        if (type == StanzaType.unavailable) {
            fireEvent(new ContactUnavailableHandler.ContactUnavailableEvent(context.getSessionObject(), presence, from, presence.getStatus()));
        } else {
            fireEvent(new ContactAvailableHandler.ContactAvailableEvent(context.getSessionObject(), presence, from,
                    presence.getShow(), presence.getStatus(), presence.getPriority()));
        }
    }

    public void subscribe(JID jid) throws JaxmppException {
        sendTyped(jid, StanzaType.subscribe);
    }

    public void subscribed(JID jid) throws JaxmppException {
        sendTyped(jid, StanzaType.subscribed);
    }

    private void sendTyped(JID jid, StanzaType type) throws JaxmppException {
        Presence presence = Presence.create();
        presence.setType(type);
        presence.setTo(jid);
        write(presence);
    }

    public interface ContactAvailableHandler extends EventHandler {

        void onContactAvailable(SessionObject sessionObject, Presence stanza, JID jid, Presence.Show show, String status,
                                Integer priority) throws JaxmppException;

        class ContactAvailableEvent extends JaxmppEvent<ContactAvailableHandler> {

            private final Presence stanza;
            private final JID jid;
            private final Presence.Show show;
            private final String status;
            private final Integer priority;

            public ContactAvailableEvent(SessionObject sessionObject, Presence stanza, JID jid, Presence.Show show,
                                         String status, Integer priority) {
                super(sessionObject);
                this.stanza = stanza;
                this.jid = jid;
                this.show = show;
                this.status = status;
                this.priority = priority;
            }

            @Override
            public void dispatch(ContactAvailableHandler handler) throws JaxmppException {
                handler.onContactAvailable(sessionObject, stanza, jid, show, status, priority);
            }
        }
    }

    public interface ContactUnavailableHandler extends EventHandler {

        void onContactUnavailable(SessionObject sessionObject, Presence stanza, JID jid, String status);

        class ContactUnavailableEvent extends JaxmppEvent<ContactUnavailableHandler> {

            private final Presence stanza;
            private final JID jid;
            private final String status;

            public ContactUnavailableEvent(SessionObject sessionObject, Presence stanza, JID jid, String status) {
                super(sessionObject);
                this.stanza = stanza;
                this.jid = jid;
                this.status = status;
            }

            @Override
            public void dispatch(ContactUnavailableHandler handler) {
                handler.onContactUnavailable(sessionObject, stanza, jid, status);
            }
        }
    }

    public interface SubscribeRequestHandler extends EventHandler {

        void onSubscribeRequest(SessionObject sessionObject, Presence stanza, BareJID jid);

        class SubscribeRequestEvent extends JaxmppEvent<SubscribeRequestHandler> {

            private final Presence stanza;
            private final BareJID jid;

            public SubscribeRequestEvent(SessionObject sessionObject, Presence stanza, BareJID jid) {
                super(sessionObject);
                this.stanza = stanza;
                this.jid = jid;
            }

            @Override
            public void dispatch(SubscribeRequestHandler handler) {
                handler.onSubscribeRequest(sessionObject, stanza, jid);
            }
        }
    }
}
