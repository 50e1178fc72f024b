// Stand-in for the XMPP client library's client core (telnolor.jaxmpp): session, modules, event
// bus, IQ callbacks and the dispatch of received stanzas. The transport is in j2se.Jaxmpp.
package telnolor.jaxmpp.core.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import telnolor.jaxmpp.core.client.eventbus.EventBus;
import telnolor.jaxmpp.core.client.eventbus.EventHandler;
import telnolor.jaxmpp.core.client.eventbus.JaxmppEvent;
import telnolor.jaxmpp.core.client.exceptions.JaxmppException;
import telnolor.jaxmpp.core.client.xml.Element;
import telnolor.jaxmpp.core.client.xmpp.modules.PingModule;
import telnolor.jaxmpp.core.client.xmpp.modules.chat.MessageModule;
import telnolor.jaxmpp.core.client.xmpp.stanzas.Message;
import telnolor.jaxmpp.core.client.xmpp.stanzas.Stanza;
import telnolor.jaxmpp.core.client.xmpp.stanzas.StanzaType;
import telnolor.jaxmpp.core.client.xmpp.stanzas.StreamPacket;

public abstract class JaxmppCore {

    protected final SessionObject sessionObject = new SessionObject();
    protected final EventBus eventBus = new EventBus();
    protected final XmppModulesManager modulesManager;
    protected final Map<String, AsyncCallback> callbacks = new ConcurrentHashMap<>();
    protected volatile Connector.State state = Connector.State.disconnected;

    private final Connector connector = () -> state;

    private final PacketWriter writer = new PacketWriter() {
        @Override
        public void write(Element stanza) throws JaxmppException {
            send(Stanza.create(stanza));
        }

        @Override
        public void write(Element stanza, AsyncCallback callback) throws JaxmppException {
            Stanza s = Stanza.create(stanza);
            if (s.getId() == null) {
                s.setId(UIDGenerator.next());
            }
            callbacks.put(s.getId(), callback);
            send(s);
        }
    };

    private final Context context = new Context() {
        @Override
        public EventBus getEventBus() {
            return eventBus;
        }

        @Override
        public ModuleProvider getModuleProvider() {
            return modulesManager;
        }

        @Override
        public SessionObject getSessionObject() {
            return sessionObject;
        }

        @Override
        public PacketWriter getWriter() {
            return writer;
        }
    };

    protected JaxmppCore() {
        modulesManager = new XmppModulesManager(context);
        // registered on every client, as the library does
        modulesManager.register(new PingModule());
        setState(Connector.State.disconnected);
    }

    public Connector getConnector() {
        return connector;
    }

    public Context getContext() {
        return context;
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public <T extends XmppModule> T getModule(Class<T> moduleClass) {
        return modulesManager.getModule(moduleClass);
    }

    public XmppModulesManager getModulesManager() {
        return modulesManager;
    }

    public SessionObject getProperties() {
        return sessionObject;
    }

    public SessionObject getSessionObject() {
        return sessionObject;
    }

    public boolean isConnected() {
        return state == Connector.State.connected;
    }

    public abstract void login(boolean sync) throws JaxmppException;

    public abstract void disconnect(boolean snc, boolean resetStreamManagement) throws JaxmppException;

    /** Writes one stanza; an outgoing message first passes the message extensions. */
    public void send(Stanza stanza) throws JaxmppException {
        if (!isConnected()) {
            throw new JaxmppException("Not connected");
        }
        if (stanza instanceof Message) {
            MessageModule messageModule = getModule(MessageModule.class);
            if (messageModule != null && !StanzaType.error.equals(stanza.getType())) {
                messageModule.prepareToSend((Message) stanza);
            }
        }
        writeStanza(stanza);
    }

    protected abstract void writeStanza(Element stanza) throws JaxmppException;

    protected void setState(Connector.State newState) {
        state = newState;
        sessionObject.setProperty(Connector.CONNECTOR_STAGE_KEY, newState);
    }

    /** Dispatches one stanza read from the server. */
    protected void processReceived(Element element) throws JaxmppException {
        Stanza stanza = Stanza.create(element);
        eventBus.fire(new Connector.StanzaReceivedHandler.StanzaReceivedEvent(sessionObject, stanza));
        String id = stanza.getId();
        StanzaType type = stanza.getType();
        if ("iq".equals(stanza.getName()) && id != null && (type == StanzaType.result || type == StanzaType.error)) {
            AsyncCallback callback = callbacks.remove(id);
            if (callback != null) {
                if (type == StanzaType.result) {
                    callback.onSuccess(stanza);
                } else {
                    callback.onError(stanza, stanza.getErrorCondition());
                }
                return;
            }
        }
        modulesManager.process(stanza);
    }

    public interface LoggedInHandler extends EventHandler {

        void onLoggedIn(SessionObject sessionObject);

        class LoggedInEvent extends JaxmppEvent<LoggedInHandler> {

            public LoggedInEvent(SessionObject sessionObject) {
                super(sessionObject);
            }

            @Override
            public void dispatch(LoggedInHandler handler) {
                handler.onLoggedIn(sessionObject);
            }
        }
    }

    public interface LoggedOutHandler extends EventHandler {

        void onLoggedOut(SessionObject sessionObject);

        class LoggedOutEvent extends JaxmppEvent<LoggedOutHandler> {

            public LoggedOutEvent(SessionObject sessionObject) {
                super(sessionObject);
            }

            @Override
            public void dispatch(LoggedOutHandler handler) {
                handler.onLoggedOut(sessionObject);
            }
        }
    }
}
