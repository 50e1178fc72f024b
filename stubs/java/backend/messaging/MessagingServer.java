// Replacement for the chat server the app's XMPP client connects to: a small messaging server on
// loopback. It speaks the line-framed XML of the telnolor.jaxmpp stand-in (one stanza per line),
// authenticates each user, delivers a message to the recipient's open connection or keeps it
// until the recipient connects, answers each delivered message with a delivery receipt to the
// sender, passes chat states and receipts between users, fans a group message (XEP-0033
// addresses) out to its members, and keeps every SMS-domain message in the history store that
// the REST module serves.
package backend.messaging;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import telnolor.jaxmpp.core.client.BareJID;
import telnolor.jaxmpp.core.client.xml.Element;
import telnolor.jaxmpp.core.client.xml.ElementFactory;
import telnolor.jaxmpp.core.client.xml.XMLException;
import telnolor.jaxmpp.core.client.xml.XmlCodec;

public final class MessagingServer {

    private static final Logger LOG = Logger.getLogger(MessagingServer.class.getName());

    public static final String RECEIPTS_XMLNS = "urn:xmpp:receipts";
    public static final String ADDRESSES_XMLNS = "http://jabber.org/protocol/address";
    public static final String ROSTER_XMLNS = "jabber:iq:roster";
    public static final String CHAT_STATES_XMLNS = "http://jabber.org/protocol/chatstates";

    /** Decides whether a JID may log in with a password (the app sends its access token). */
    public interface Authenticator {
        boolean authenticate(String bareJid, String password);
    }

    /**
     * Receives the data of the push the backend sends a recipient for each message (FCM data
     * keys as the app's push service reads them: pt 0 for a text message, fj sender, tj
     * recipient, mid message id, cid conversation id, body, ts).
     */
    public interface PushSender {
        void push(String recipientBareJid, Map<String, String> data);
    }

    private final MessageHistory history;
    private volatile PushSender pushSender;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, List<String>> offline = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Element>> rosters = new ConcurrentHashMap<>();
    private final List<String> smsDomains = new CopyOnWriteArrayList<>();
    private volatile Authenticator authenticator = (jid, password) -> password != null && !password.isEmpty()
            && !"null".equals(password);
    private ServerSocket serverSocket;
    private volatile boolean running;

    public MessagingServer(MessageHistory history) {
        this.history = history;
    }

    public MessagingServer() {
        this(new MessageHistory());
    }

    public MessageHistory getHistory() {
        return history;
    }

    /** The addresses a user has blocked (the backend's block list); their messages are not delivered. */
    public interface BlockLists {
        List<String> blockedBy(String bareJid);
    }

    private volatile BlockLists blockLists = jid -> new ArrayList<>();

    public void setBlockLists(BlockLists blockLists) {
        this.blockLists = blockLists;
    }

    public void setAuthenticator(Authenticator authenticator) {
        this.authenticator = authenticator;
    }

    public void setPushSender(PushSender pushSender) {
        this.pushSender = pushSender;
    }

    /** A JID on one of these domains is a phone number reached by SMS. */
    public void addSmsDomain(String domain) {
        smsDomains.add(domain.toLowerCase());
    }

    /** Starts on 127.0.0.1; port 0 picks a free one. */
    public synchronized int start(int port) throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        running = true;
        Thread acceptor = new Thread(this::acceptLoop, "messaging-server-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        return serverSocket.getLocalPort();
    }

    public int getPort() {
        return serverSocket == null ? -1 : serverSocket.getLocalPort();
    }

    public synchronized void stop() {
        running = false;
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException ignored) {
            // stopping anyway
        }
        for (Session session : sessions.values()) {
            session.close();
        }
        sessions.clear();
    }

    public boolean isOnline(String bareJid) {
        return sessions.containsKey(bareJid.toLowerCase());
    }

    /** Number of stanzas kept for a user who is not connected. */
    public int pendingFor(String bareJid) {
        List<String> list = offline.get(bareJid.toLowerCase());
        return list == null ? 0 : list.size();
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket socket = serverSocket.accept();
                Session session = new Session(socket);
                Thread t = new Thread(session::run, "messaging-server-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (running) {
                    LOG.log(Level.WARNING, "accept failed", e);
                }
            }
        }
    }

    private boolean isSmsJid(String jid) {
        BareJID bare = BareJID.bareJIDInstance(jid);
        return bare != null && bare.getDomain() != null && smsDomains.contains(bare.getDomain());
    }

    /** Sends to the user's open connection, or keeps it until the user connects. */
    private void deliver(String bareJid, Element stanza, boolean keepIfOffline) throws XMLException {
        String key = bareJid.toLowerCase();
        String line = XmlCodec.toLine(stanza);
        synchronized (offline) {
            Session target = sessions.get(key);
            if (target != null && target.write(line)) {
                return;
            }
            if (keepIfOffline) {
                offline.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(line);
            }
        }
    }

    private void receipt(String toSender, String fromRecipient, String id) throws XMLException {
        Element message = ElementFactory.create("message");
        message.setAttribute("from", fromRecipient);
        message.setAttribute("to", toSender);
        Element received = ElementFactory.create("received", null, RECEIPTS_XMLNS);
        received.setAttribute("id", id);
        message.addChild(received);
        deliver(BareJID.bareJIDInstance(toSender).toString(), message, true);
    }

    private void routeMessage(Session from, Element message) throws XMLException {
        String to = message.getAttribute("to");
        message.setAttribute("from", from.fullJid);
        Element addresses = null;
        for (Element child : message.getChildren("addresses")) {
            if (ADDRESSES_XMLNS.equals(child.getXMLNS())) {
                addresses = child;
            }
        }
        boolean hasBody = message.getFirstChild("body") != null || message.getFirstChild("media") != null;
        List<String> recipients = new ArrayList<>();
        if (addresses != null) {
            for (Element address : addresses.getChildren("address")) {
                String jid = address.getAttribute("jid");
                if (jid != null && !BareJID.bareJIDInstance(jid).toString().equalsIgnoreCase(from.bareJid)) {
                    recipients.add(BareJID.bareJIDInstance(jid).toString());
                }
            }
        } else if (to != null) {
            recipients.add(BareJID.bareJIDInstance(to).toString());
        }
        if (addresses != null) {
            Element ofrom = ElementFactory.create("address");
            ofrom.setAttribute("type", "ofrom");
            ofrom.setAttribute("jid", from.bareJid);
            addresses.addChild(ofrom);
        }
        // the recipients who have blocked the sender get nothing, neither now nor in their history
        recipients.removeIf(recipient -> blockLists.blockedBy(recipient).stream().anyMatch(from.bareJid::equalsIgnoreCase));
        if (hasBody) {
            history.add(from.bareJid, recipients, message);
        }
        String id = message.getAttribute("id");
        for (String recipient : recipients) {
            if (isSmsJid(recipient)) {
                // an SMS peer has no connection: the message is kept for the history endpoint
                if (hasBody && id != null) {
                    history.markDelivered(id, recipient);
                    receipt(from.fullJid, recipient, id);
                }
                continue;
            }
            Element copy = ElementFactory.create(message);
            if (addresses != null) {
                copy.setAttribute("to", recipient);
            }
            boolean online = isOnline(recipient);
            deliver(recipient, copy, !isChatStateOnly(copy));
            PushSender sender = pushSender;
            if (hasBody && sender != null) {
                Map<String, String> data = new java.util.LinkedHashMap<>();
                data.put("pt", "0");
                data.put("fj", from.bareJid);
                data.put("tj", recipient);
                if (id != null) {
                    data.put("mid", id);
                }
                Element thread = message.getFirstChild("thread");
                if (thread != null && thread.getValue() != null) {
                    data.put("cid", thread.getValue());
                }
                Element body = message.getFirstChild("body");
                data.put("body", body == null || body.getValue() == null ? "" : body.getValue());
                data.put("ts", Long.toString(System.currentTimeMillis()));
                sender.push(recipient, data);
            }
            if (hasBody && online && id != null) {
                history.markDelivered(id, recipient);
                receipt(from.fullJid, recipient, id);
            }
        }
    }

    /** A typing or other chat state is passed to an open connection only, never kept. */
    private static boolean isChatStateOnly(Element message) throws XMLException {
        for (Element child : message.getChildren()) {
            if (!"thread".equals(child.getName()) && !CHAT_STATES_XMLNS.equals(child.getXMLNS())) {
                return false;
            }
        }
        return true;
    }

    private void handleIq(Session session, Element iq) throws XMLException {
        String type = iq.getAttribute("type");
        if ("result".equals(type) || "error".equals(type)) {
            return;
        }
        Element result = ElementFactory.create("iq");
        result.setAttribute("type", "result");
        result.setAttribute("id", iq.getAttribute("id"));
        result.setAttribute("to", session.fullJid);
        Element query = iq.getFirstChild("query");
        if (query != null && ROSTER_XMLNS.equals(query.getXMLNS())) {
            Map<String, Element> roster = rosters.computeIfAbsent(session.bareJid, k -> new ConcurrentHashMap<>());
            if ("get".equals(type)) {
                Element answer = ElementFactory.create("query", null, ROSTER_XMLNS);
                for (Element item : roster.values()) {
                    answer.addChild(ElementFactory.create(item));
                }
                result.addChild(answer);
            } else {
                Element push = ElementFactory.create("query", null, ROSTER_XMLNS);
                for (Element item : query.getChildren("item")) {
                    String jid = BareJID.bareJIDInstance(item.getAttribute("jid")).toString();
                    Element stored = ElementFactory.create(item);
                    if ("remove".equals(item.getAttribute("subscription"))) {
                        roster.remove(jid);
                    } else {
                        stored.setAttribute("subscription", "both");
                        roster.put(jid, stored);
                    }
                    push.addChild(stored);
                }
                Element pushIq = ElementFactory.create("iq");
                pushIq.setAttribute("type", "set");
                pushIq.setAttribute("id", "push" + System.nanoTime());
                pushIq.addChild(push);
                session.write(XmlCodec.toLine(result));
                session.write(XmlCodec.toLine(pushIq));
                return;
            }
        }
        session.write(XmlCodec.toLine(result));
    }

    private void handlePresence(Session session, Element presence) throws XMLException {
        String to = presence.getAttribute("to");
        presence.setAttribute("from", session.fullJid);
        if (to != null) {
            deliver(BareJID.bareJIDInstance(to).toString(), presence, true);
            return;
        }
        // available or unavailable: told to the online users who keep this user in their roster
        for (Map.Entry<String, Map<String, Element>> entry : rosters.entrySet()) {
            if (entry.getValue().containsKey(session.bareJid) && isOnline(entry.getKey())) {
                deliver(entry.getKey(), ElementFactory.create(presence), false);
            }
        }
        if (presence.getAttribute("type") == null) {
            Map<String, Element> own = rosters.get(session.bareJid);
            if (own != null) {
                for (String contact : own.keySet()) {
                    Session other = sessions.get(contact);
                    if (other != null) {
                        Element p = ElementFactory.create("presence");
                        p.setAttribute("from", other.fullJid);
                        p.setAttribute("to", session.fullJid);
                        session.write(XmlCodec.toLine(p));
                    }
                }
            }
        }
    }

    private final class Session {
        private final Socket socket;
        private Writer out;
        String bareJid;
        String fullJid;

        Session(Socket socket) {
            this.socket = socket;
        }

        synchronized boolean write(String line) {
            try {
                out.write(line);
                out.write('\n');
                out.flush();
                return true;
            } catch (IOException | NullPointerException e) {
                return false;
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
                // closing anyway
            }
        }

        void run() {
            try {
                out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String line = in.readLine();
                if (line == null) {
                    return;
                }
                Element auth = XmlCodec.parse(line);
                String jid = auth.getAttribute("jid");
                if (!"auth".equals(auth.getName()) || jid == null
                        || !authenticator.authenticate(BareJID.bareJIDInstance(jid).toString(), auth.getAttribute("password"))) {
                    write("<failure><not-authorized/></failure>");
                    close();
                    return;
                }
                bareJid = BareJID.bareJIDInstance(jid).toString().toLowerCase();
                String resource = auth.getAttribute("resource");
                fullJid = resource == null ? bareJid : bareJid + "/" + resource;
                write("<success/>");
                List<String> kept;
                synchronized (offline) {
                    // registered and flushed under the lock deliver takes, so a message sent
                    // meanwhile is neither lost nor written before the success line
                    Session previous = sessions.put(bareJid, this);
                    if (previous != null && previous != this) {
                        previous.close();
                    }
                    kept = offline.remove(bareJid);
                }
                if (kept != null) {
                    for (String stanza : kept) {
                        write(stanza);
                        Element message = XmlCodec.parse(stanza);
                        if ("message".equals(message.getName()) && message.getFirstChild("body") != null
                                && message.getAttribute("id") != null && message.getAttribute("from") != null) {
                            history.markDelivered(message.getAttribute("id"), bareJid);
                            receipt(message.getAttribute("from"), fullJid, message.getAttribute("id"));
                        }
                    }
                }
                while ((line = in.readLine()) != null) {
                    if (line.isEmpty()) {
                        continue;
                    }
                    try {
                        Element stanza = XmlCodec.parse(line);
                        switch (stanza.getName()) {
                            case "message":
                                routeMessage(this, stanza);
                                break;
                            case "iq":
                                handleIq(this, stanza);
                                break;
                            case "presence":
                                handlePresence(this, stanza);
                                break;
                            default:
                                break;
                        }
                    } catch (XMLException e) {
                        LOG.log(Level.WARNING, "bad stanza " + line, e);
                    }
                }
            } catch (IOException | XMLException e) {
                // connection closed
            } finally {
                if (bareJid != null) {
                    sessions.remove(bareJid, this);
                    try {
                        Element gone = ElementFactory.create("presence");
                        gone.setAttribute("type", "unavailable");
                        handlePresence(this, gone);
                    } catch (XMLException ignored) {
                        // nobody to tell
                    }
                }
                close();
            }
        }
    }
}
