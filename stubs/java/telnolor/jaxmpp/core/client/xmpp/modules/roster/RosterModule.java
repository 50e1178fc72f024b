// Stand-in for the XMPP client library's roster module (telnolor.jaxmpp): fetches the roster at
// login and applies the server's roster pushes.
package telnolor.jaxmpp.core.client.xmpp.modules.roster;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import telnolor.jaxmpp.core.client.AsyncCallback;
import telnolor.jaxmpp.core.client.BareJID;
import telnolor.jaxmpp.core.client.Context;
import telnolor.jaxmpp.core.client.SessionObject;
import telnolor.jaxmpp.core.client.UIDGenerator;
import telnolor.jaxmpp.core.client.XMPPException;
import telnolor.jaxmpp.core.client.XmppSessionListener;
import telnolor.jaxmpp.core.client.criteria.Criteria;
import telnolor.jaxmpp.core.client.criteria.ElementCriteria;
import telnolor.jaxmpp.core.client.eventbus.EventHandler;
import telnolor.jaxmpp.core.client.eventbus.JaxmppEvent;
import telnolor.jaxmpp.core.client.exceptions.JaxmppException;
import telnolor.jaxmpp.core.client.xml.Element;
import telnolor.jaxmpp.core.client.xml.ElementFactory;
import telnolor.jaxmpp.core.client.xmpp.modules.AbstractStanzaModule;
import telnolor.jaxmpp.core.client.xmpp.stanzas.IQ;
import telnolor.jaxmpp.core.client.xmpp.stanzas.Stanza;
import telnolor.jaxmpp.core.client.xmpp.stanzas.StanzaType;

public class RosterModule extends AbstractStanzaModule<IQ> implements XmppSessionListener {

    public static final String XMLNS = "jabber:iq:roster";
    public static final String ROSTER_STORE_KEY = "RosterModule#ROSTER_STORE";
    public static final String POPULATED_KEY = "ROASTER#ROASTER_SUCCESFULLY_POPULATED";

    private static final Criteria CRIT = ElementCriteria.name("iq").add(ElementCriteria.name("query", XMLNS));

    public static RosterStore getRosterStore(SessionObject sessionObject) {
        return sessionObject.getProperty(ROSTER_STORE_KEY);
    }

    public static void setRosterStore(SessionObject sessionObject, RosterStore store) {
        sessionObject.setProperty(ROSTER_STORE_KEY, store);
    }

    public RosterStore getRosterStore() {
        RosterStore store = getRosterStore(context.getSessionObject());
        if (store != null) {
            store.module = this;
        }
        return store;
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        getRosterStore();
    }

    /** Asks the server for the roster; the answer marks it populated. */
    @Override
    public void afterLogin() throws JaxmppException {
        getRosterStore();
        context.getSessionObject().setProperty(POPULATED_KEY, Boolean.FALSE);
        IQ iq = IQ.create();
        iq.setType(StanzaType.get);
        iq.setId(UIDGenerator.next());
        iq.addChild(ElementFactory.create("query", null, XMLNS));
        write(iq, new AsyncCallback() {
            @Override
            public void onError(Stanza responseStanza, XMPPException.ErrorCondition error) {
            }

            @Override
            public void onSuccess(Stanza responseStanza) throws JaxmppException {
                applyItems(responseStanza.getFirstChild("query"));
                context.getSessionObject().setProperty(POPULATED_KEY, Boolean.TRUE);
            }

            @Override
            public void onTimeout() {
            }
        });
    }

    @Override
    public Criteria getCriteria() {
        return CRIT;
    }

    @Override
    public String[] getFeatures() {
        return null;
    }

    /** A roster push from the server. */
    @Override
    public void process(IQ iq) throws JaxmppException {
        if (iq.getType() != StanzaType.set) {
            return;
        }
        applyItems(iq.getQuery());
        IQ result = IQ.create();
        result.setType(StanzaType.result);
        result.setId(iq.getId());
        write(result);
    }

    private void applyItems(Element query) throws JaxmppException {
        RosterStore store = getRosterStore();
        if (query == null || store == null) {
            return;
        }
        for (Element itemElement : query.getChildren("item")) {
            BareJID jid = BareJID.bareJIDInstance(itemElement.getAttribute("jid"));
            Set<String> groups = new HashSet<>();
            for (Element group : itemElement.getChildren("group")) {
                groups.add(group.getValue());
            }
            String subscription = itemElement.getAttribute("subscription");
            if ("remove".equals(subscription)) {
                RosterItem removed = store.removeItem(jid);
                if (removed != null) {
                    fireEvent(new ItemRemovedHandler.ItemRemovedEvent(context.getSessionObject(), removed, groups));
                }
                continue;
            }
            RosterItem item = new RosterItem(jid);
            item.setName(itemElement.getAttribute("name"));
            item.setGroups(groups);
            item.setSubscription(subscription == null ? RosterItem.Subscription.none : RosterItem.Subscription.valueOf(subscription));
            item.setAsk("subscribe".equals(itemElement.getAttribute("ask")));
            store.put(item);
            fireEvent(new ItemAddedHandler.ItemAddedEvent(context.getSessionObject(), item, groups));
        }
    }

    void sendItem(BareJID jid, String name, Collection<String> groups, boolean remove) throws JaxmppException {
        IQ iq = IQ.create();
        iq.setType(StanzaType.set);
        iq.setId(UIDGenerator.next());
        Element query = ElementFactory.create("query", null, XMLNS);
        Element item = ElementFactory.create("item");
        item.setAttribute("jid", jid.toString());
        if (name != null) {
            item.setAttribute("name", name);
        }
        if (remove) {
            item.setAttribute("subscription", "remove");
        }
        if (groups != null) {
            for (String group : groups) {
                item.addChild(ElementFactory.create("group", group, null));
            }
        }
        query.addChild(item);
        iq.addChild(query);
        write(iq);
    }

    public interface ItemAddedHandler extends EventHandler {

        void onItemAdded(SessionObject sessionObject, RosterItem item, Set<String> modifiedGroups);

        class ItemAddedEvent extends JaxmppEvent<ItemAddedHandler> {

            private final RosterItem item;
            private final Set<String> groups;

            public ItemAddedEvent(SessionObject sessionObject, RosterItem item, Set<String> groups) {
                super(sessionObject);
                this.item = item;
                this.groups = groups;
            }

            @Override
            public void dispatch(ItemAddedHandler handler) {
                handler.onItemAdded(sessionObject, item, groups);
            }
        }
    }

    public interface ItemRemovedHandler extends EventHandler {

        void onItemRemoved(SessionObject sessionObject, RosterItem item, Set<String> modifiedGroups);

        class ItemRemovedEvent extends JaxmppEvent<ItemRemovedHandler> {

            private final RosterItem item;
            private final Set<String> groups;

            public ItemRemovedEvent(SessionObject sessionObject, RosterItem item, Set<String> groups) {
                super(sessionObject);
                this.item = item;
                this.groups = groups;
            }

            @Override
            public void dispatch(ItemRemovedHandler handler) {
                handler.onItemRemoved(sessionObject, item, groups);
            }
        }
    }
}
