/*
 * Receives and sends game message stanzas. GameCriteria selects incoming elements, process reads
 * the game action from each matched GameMessage and raises a GameMessageReceivedEvent, and each
 * GameMessageReceivedHandler gets the session, action and stanza when that event dispatches.
 * Outgoing game messages go to write unchanged. One static criteria instance is shared by every
 * module instance.
 */
package telnolor.jaxmpp.core.client.xmpp.modules.game;

import java.util.List;
import java.util.logging.Logger;

import telnolor.jaxmpp.core.client.SessionObject;
import telnolor.jaxmpp.core.client.criteria.Criteria;
import telnolor.jaxmpp.core.client.eventbus.EventHandler;
import telnolor.jaxmpp.core.client.eventbus.JaxmppEvent;
import telnolor.jaxmpp.core.client.exceptions.JaxmppException;
import telnolor.jaxmpp.core.client.xml.Element;
import telnolor.jaxmpp.core.client.xml.XMLException;
import telnolor.jaxmpp.core.client.xmpp.modules.AbstractStanzaExtendableModule;
import telnolor.jaxmpp.core.client.xmpp.stanzas.GameMessage;
import telnolor.jaxmpp.core.client.xmpp.stanzas.Message;

public class GameModule
        extends AbstractStanzaExtendableModule<GameMessage> {

    private static final Criteria CRIT = new GameCriteria();

    @Override
    public void process(GameMessage element) throws JaxmppException {
        if (element != null) {

            GameMessage.Action action = element.getAction();
            // A message with no game child in the textplus:game namespace, or with a missing,
            // empty or unrecognised action attribute such as action="move", gives null here and
            // raises no event.
            if (action != null) {

                fireEvent(new GameMessageReceivedHandler.GameMessageReceivedEvent(context.getSessionObject(), action, element));
            }
        }
    }

    @Override
    public Criteria getCriteria() {
        return CRIT;
    }

    @Override
    public String[] getFeatures() {
        // No base features are given; the list is whatever getFeaturesWithExtensions yields for
        // null.
        return getFeaturesWithExtensions(null);
    }

    public void sendGameMessage(GameMessage msg) throws JaxmppException {
        // Nothing here adds addressing or game data, so the caller builds the stanza fully, for
        // example with GameMessage.setGameData.
        write(msg);
    }

    public interface GameMessageReceivedHandler
            extends EventHandler {

        void onGameMessageReceived(SessionObject sessionObject, GameMessage.Action action, GameMessage stanza);

        class GameMessageReceivedEvent
                extends JaxmppEvent<GameMessageReceivedHandler> {

            private final GameMessage stanza;
            private final GameMessage.Action action;

            public GameMessageReceivedEvent(SessionObject sessionObject, GameMessage.Action action, GameMessage stanza) {
                super(sessionObject);
                this.stanza = stanza;
                this.action = action;
            }

            @Override
            public void dispatch(GameMessageReceivedHandler handler) {
                handler.onGameMessageReceived(sessionObject, action, stanza);
            }

            public Message getStanza() {
                return stanza;
            }

        }
    }

    // Matches typed message stanzas that carry a game child element
    private static class GameCriteria implements Criteria {

        public Logger log = Logger.getLogger(this.getClass().getName());

        @Override
        public boolean match(Element element) throws XMLException {
            String type = element.getAttribute("type");

            List<Element> childs = element.getChildren(GameMessage.XML_NAME);

            // Needs the name message, a type attribute of any value (even empty) and at least one
            // child named game; the child's namespace is not checked, so a game child outside
            // textplus:game passes here but then yields a null action in process.
            return "message".equals(element.getName()) && type != null && !childs.isEmpty();


        }

        @Override
        public Criteria add(Criteria criteria) {
            return null;
        }
    }

}
