// Stand-in for the XMPP client library's connection contract and its events (telnolor.jaxmpp).
package telnolor.jaxmpp.core.client;

import telnolor.jaxmpp.core.client.eventbus.EventHandler;
import telnolor.jaxmpp.core.client.eventbus.JaxmppEvent;
import telnolor.jaxmpp.core.client.xmpp.stanzas.StreamPacket;

public interface Connector {

    String CONNECTOR_STAGE_KEY = "CONNECTOR#STAGE_KEY";

    State getState();

    enum State {
        connecting,
        connected,
        disconnecting,
        disconnected
    }

    interface ConnectedHandler extends EventHandler {

        void onConnected(SessionObject sessionObject);

        class ConnectedEvent extends JaxmppEvent<ConnectedHandler> {

            public ConnectedEvent(SessionObject sessionObject) {
                super(sessionObject);
            }

            @Override
            public void dispatch(ConnectedHandler handler) {
                handler.onConnected(sessionObject);
            }
        }
    }

    interface DisconnectedHandler extends EventHandler {

        void onDisconnected(SessionObject sessionObject);

        class DisconnectedEvent extends JaxmppEvent<DisconnectedHandler> {

            public DisconnectedEvent(SessionObject sessionObject) {
                super(sessionObject);
            }

            @Override
            public void dispatch(DisconnectedHandler handler) {
                handler.onDisconnected(sessionObject);
            }
        }
    }

    interface StanzaReceivedHandler extends EventHandler {

        void onStanzaReceived(SessionObject sessionObject, StreamPacket stanza);

        class StanzaReceivedEvent extends JaxmppEvent<StanzaReceivedHandler> {

            private final StreamPacket stanza;

            public StanzaReceivedEvent(SessionObject sessionObject, StreamPacket stanza) {
                super(sessionObject);
                this.stanza = stanza;
            }

            @Override
            public void dispatch(StanzaReceivedHandler handler) {
                handler.onStanzaReceived(sessionObject, stanza);
            }
        }
    }
}
