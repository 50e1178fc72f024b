/*
 * Wraps a message stanza that carries a game child element in the textplus:game namespace, and
 * reads and writes that child's attributes. Each getter looks the child up again through
 * getChildrenNS and returns null when it is absent; some also turn an empty attribute into null,
 * while others return it as stored. The setGameData overloads build a fresh child with chosen
 * attributes and append it. getAction maps the action text through the Action enum, and
 * getSenderKey and getSenderUrl use it to return receiver values only for accepted games.
 */
package telnolor.jaxmpp.core.client.xmpp.stanzas;

import telnolor.jaxmpp.core.client.exceptions.JaxmppException;
import telnolor.jaxmpp.core.client.xml.Element;
import telnolor.jaxmpp.core.client.xml.ElementFactory;
import telnolor.jaxmpp.core.client.xml.XMLException;

public class GameMessage
        extends Message {

    public static final String XMLNS = "textplus:game";
    public static final String XML_NAME = "game";

    /**
     * Attribute names on the game child; the RECEIVER_ ones are what the getSender methods read
     * back.
     */
    public static final String SESSION_ID = "sessionID";
    public static final String ACTION = "action";
    public static final String GAME_ID = "gameID";
    public static final String IMAGE_URL = "imageURL";
    public static final String ENCRYPTION_KEY = "encryptionKey";
    public static final String RECEIVER_ENCRYPTION_KEY = "receiverEncryptionKey";
    public static final String ASSET_TYPE = "mediaAssetType";
    public static final String MIME_TYPE = "mime-type";
    public static final String RECEIVER_ASSET_TYPE = "receiverMediaAssetType";
    public static final String RECEIVER_MIME_TYPE = "receivermime-type";
    public static final String RECEIVER_URL = "receiverImageURL";

    public GameMessage(Element element) throws XMLException {
        super(element);
        // The name check runs after super has taken the element, and a wrong name fails with an
        // unchecked RuntimeException rather than XMLException.
        if (!"message".equals(element.getName()))
            throw new RuntimeException("Wrong element name: " + element.getName());
    }

    public Action getAction() throws XMLException {
        Element gameElement = getChildrenNS("game", XMLNS);
        Action action = null;
        if (gameElement != null) {
            String act = gameElement.getAttribute(ACTION);
            // An empty attribute counts as missing, and fromString ignores case, so
            // action="Accept" gives ACCEPT while action="play" gives null.
            if (act != null && act.length() > 0) {
                action = Action.fromString(act);
            }
        }
        return action;
    }

    public String getAssetType() throws XMLException {
        Element gameElement = getChildrenNS("game", XMLNS);
        String assetType = null;
        if (gameElement != null) {
            String at = gameElement.getAttribute(ASSET_TYPE);
            // An empty string becomes null here, unlike getEncryptionKey and getImageUrl, which
            // return the attribute as found.
            if (at != null && at.length() > 0) {
                assetType = at;
            }
        }
        return assetType;
    }

    public String getEncryptionKey() throws XMLException {
        Element gameElement = getChildrenNS("game", XMLNS);
        return gameElement != null ? gameElement.getAttribute(ENCRYPTION_KEY) : null;
    }

    @Override
    public String getId() throws XMLException {
        Element gameElement = getChildrenNS("game", XMLNS);
        return gameElement != null ? gameElement.getAttribute(GAME_ID) : null;
    }

    public String getImageUrl() throws XMLException {
        Element gameElement = getChildrenNS("game", XMLNS);
        return gameElement != null ? gameElement.getAttribute(IMAGE_URL) : null;
    }

    public String getMimeType() throws XMLException {
        Element gameElement = getChildrenNS("game", XMLNS);
        String mime = null;
        if (gameElement != null) {
            String mimeString = gameElement.getAttribute(MIME_TYPE);
            if (mimeString != null && mimeString.length() > 0) {
                mime = mimeString;
            }
        }
        return mime;
    }

    public String getSenderAssetType() throws XMLException {
        Element gameElement = getChildrenNS("game", XMLNS);
        String assetType = null;
        if (gameElement != null) {
            // Reads receiverMediaAssetType, not mediaAssetType; an empty value becomes null.
            String at = gameElement.getAttribute(RECEIVER_ASSET_TYPE);
            if (at != null && at.length() > 0) {
                assetType = at;
            }
        }
        return assetType;
    }

    public String getSenderKey() throws XMLException {
        Action status = getAction();
        String result = null;
        // Only an accept message yields the receiver key; for nudge, invite, completed or no
        // action the result stays null even when the attribute is present.
        if (status == Action.ACCEPT) {
            Element gameElement = getChildrenNS("game", XMLNS);
            if (gameElement != null) {
                result = gameElement.getAttribute(RECEIVER_ENCRYPTION_KEY);
            }

        }
        return result;
    }

    public String getSenderMimeType() throws XMLException {
        Element gameElement = getChildrenNS("game", XMLNS);
        String mime = null;
        if (gameElement != null) {
            // Reads receivermime-type rather than mime-type; empty becomes null.
            String mimeString = gameElement.getAttribute(RECEIVER_MIME_TYPE);
            if (mimeString != null && mimeString.length() > 0) {
                mime = mimeString;
            }
        }
        return mime;
    }

    public String getSenderUrl() throws XMLException {
        Action status = getAction();
        String result = null;
        // Same gate as getSenderKey, so receiverImageURL is returned only for ACCEPT.
        if (status == Action.ACCEPT) {
            Element gameElement = getChildrenNS("game", XMLNS);
            if (gameElement != null) {
                result = gameElement.getAttribute(RECEIVER_URL);
            }

        }
        return result;
    }

    public String getSessionId() throws XMLException {
        Element gameElement = getChildrenNS("game", XMLNS);
        return gameElement != null ? gameElement.getAttribute(SESSION_ID) : null;
    }

    /**
     * action must not be null because toString is called on it, and a second call appends another
     * game child, since nothing here removes an earlier one.
     */
    public void setGameData(Action action, String gameID, String sessionID, String imageURL, String encrKey)
            throws XMLException {
        Element game = ElementFactory.create("game", "", XMLNS);
        game.setAttribute(ACTION, action.toString());
        game.setAttribute(GAME_ID, gameID);
        game.setAttribute(SESSION_ID, sessionID);
        game.setAttribute(IMAGE_URL, imageURL);
        game.setAttribute(ENCRYPTION_KEY, encrKey);
        this.addChild(game);
    }

    /**
     * Adds receiverImageURL and receiverEncryptionKey, which come back only for ACCEPT; none of
     * the overloads write asset or mime type attributes.
     */
    public void setGameData(Action action, String gameID, String sessionID, String imageURL, String encrKey,
                            String receiverURL, String receiverKey) throws XMLException {
        Element game = ElementFactory.create("game", "", XMLNS);
        game.setAttribute(ACTION, action.toString());
        game.setAttribute(GAME_ID, gameID);
        game.setAttribute(SESSION_ID, sessionID);
        game.setAttribute(IMAGE_URL, imageURL);
        game.setAttribute(ENCRYPTION_KEY, encrKey);
        game.setAttribute(RECEIVER_URL, receiverURL);
        game.setAttribute(RECEIVER_ENCRYPTION_KEY, receiverKey);

        this.addChild(game);
    }

    /**
     * Leaves image and key attributes unset, so only action, gameID and sessionID are carried.
     */
    public void setGameData(Action action, String gameID, String sessionID) throws XMLException {
        Element game = ElementFactory.create("game", "", XMLNS);
        game.setAttribute(ACTION, action.toString());
        game.setAttribute(GAME_ID, gameID);
        game.setAttribute(SESSION_ID, sessionID);
        this.addChild(game);
    }

    public static enum Action {
        NUDGE("nudge"),
        INVITE("invite"),
        ACCEPT("accept"),
        COMPLETED("completed");

        /**
         * The wire text of the action attribute; toString returns it, so setGameData writes the
         * same text that fromString matches.
         */
        private final String actionString;

        Action(String actionString) {
            this.actionString = actionString;
        }

        /**
         * Linear scan over the constants; null or unmatched text returns null instead of throwing
         * as valueOf would.
         */
        public static Action fromString(String text) {
            if (text != null) {
                for (Action b : Action.values()) {
                    if (text.equalsIgnoreCase(b.actionString)) {
                        return b;
                    }
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return actionString;
        }
    }

    /**
     * Gives a message through Stanza.createGameMessage; game data is added afterwards with
     * setGameData.
     */
    public static final GameMessage create() throws JaxmppException {
        return Stanza.createGameMessage();
    }
}
