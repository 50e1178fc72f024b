// Stand-in for the XMPP client library's desktop client (telnolor.jaxmpp). It speaks to the
// loopback messaging server (backend.messaging.MessagingServer) over a plain socket, one XML
// stanza per line: <auth jid password resource/> answered by <success/> or <failure/>, then
// message, presence and iq stanzas. A websocket setting is read for its host and port only.
package telnolor.jaxmpp.j2se;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import telnolor.jaxmpp.core.client.BareJID;
import telnolor.jaxmpp.core.client.Connector;
import telnolor.jaxmpp.core.client.JaxmppCore;
import telnolor.jaxmpp.core.client.SessionObject;
import telnolor.jaxmpp.core.client.XmppModule;
import telnolor.jaxmpp.core.client.XmppSessionListener;
import telnolor.jaxmpp.core.client.exceptions.JaxmppException;
import telnolor.jaxmpp.core.client.xml.Element;
import telnolor.jaxmpp.core.client.xml.ElementFactory;
import telnolor.jaxmpp.core.client.xml.XmlCodec;
import telnolor.jaxmpp.core.client.xmpp.modules.auth.AuthModule;
import telnolor.jaxmpp.core.client.xmpp.modules.auth.SaslModule;

public class Jaxmpp extends JaxmppCore {

    private static final Logger LOG = Logger.getLogger(Jaxmpp.class.getName());
    private static final long AUTH_TIMEOUT_MS = 10000L;

    private final ConnectionConfiguration connectionConfiguration = new ConnectionConfiguration(sessionObject);
    private Socket socket;
    private Writer out;
    private volatile boolean loggedIn;
    private volatile Element authAnswer;
    private volatile CountDownLatch authLatch;

    public ConnectionConfiguration getConnectionConfiguration() {
        return connectionConfiguration;
    }

    @Override
    public synchronized void login(boolean sync) throws JaxmppException {
        if (isConnected()) {
            return;
        }
        BareJID jid = sessionObject.getUserBareJid();
        if (jid == null) {
            throw new JaxmppException("No user JID");
        }
        String host = sessionObject.getProperty(ConnectionConfiguration.SERVER_HOST);
        Integer port = sessionObject.getProperty(ConnectionConfiguration.SERVER_PORT);
        String bosh = sessionObject.getProperty(ConnectionConfiguration.BOSH_SERVICE);
        if (ConnectionConfiguration.ConnectionType.websocket == sessionObject.getProperty(ConnectionConfiguration.CONNECTION_TYPE)
                && bosh != null) {
            URI uri = URI.create(bosh);
            host = uri.getHost();
            port = uri.getPort();
        }
        if (host == null || port == null || port <= 0) {
            throw new JaxmppException("No server address");
        }
        setState(Connector.State.connecting);
        try {
            Socket s = new Socket();
            s.connect(new InetSocketAddress(host, port), 5000);
            socket = s;
            out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            authLatch = new CountDownLatch(1);
            authAnswer = null;
            Thread reader = new Thread(() -> readLoop(s, in), "jaxmpp-reader-" + jid);
            reader.setDaemon(true);
            reader.start();
        } catch (IOException e) {
            setState(Connector.State.disconnected);
            throw new JaxmppException("Cannot connect to " + host + ":" + port, e);
        }
        eventBus.fire(new Connector.ConnectedHandler.ConnectedEvent(sessionObject));
        eventBus.fire(new AuthModule.AuthStartHandler.AuthStartEvent(sessionObject));
        Element auth = ElementFactory.create("auth");
        auth.setAttribute("jid", jid.toString());
        auth.setAttribute("password", String.valueOf((Object) sessionObject.getProperty(SessionObject.PASSWORD)));
        Object resource = sessionObject.getProperty(SessionObject.RESOURCE);
        if (resource != null) {
            auth.setAttribute("resource", resource.toString());
        }
        writeStanza(auth);
        try {
            if (!authLatch.await(AUTH_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                closeSocket();
                setState(Connector.State.disconnected);
                throw new JaxmppException("No answer to authentication");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new JaxmppException(e);
        }
        Element answer = authAnswer;
        if (answer == null || !"success".equals(answer.getName())) {
            closeSocket();
            setState(Connector.State.disconnected);
            eventBus.fire(new AuthModule.AuthFailedHandler.AuthFailedEvent(sessionObject, SaslModule.SaslError.not_authorized));
            return;
        }
        setState(Connector.State.connected);
        eventBus.fire(new AuthModule.AuthSuccessHandler.AuthSuccessEvent(sessionObject));
        for (XmppModule module : modulesManager.getModules()) {
            if (module instanceof XmppSessionListener) {
                ((XmppSessionListener) module).afterLogin();
            }
        }
        loggedIn = true;
        eventBus.fire(new LoggedInHandler.LoggedInEvent(sessionObject));
    }

    @Override
    public void disconnect(boolean snc, boolean resetStreamManagement) throws JaxmppException {
        Socket s = socket;
        if (s == null) {
            return;
        }
        setState(Connector.State.disconnecting);
        closeSocket();
        connectionClosed();
    }

    @Override
    protected void writeStanza(Element stanza) throws JaxmppException {
        Writer w = out;
        if (w == null) {
            throw new JaxmppException("Not connected");
        }
        String line = XmlCodec.toLine(stanza);
        synchronized (this.callbacks) {
            try {
                w.write(line);
                w.write('\n');
                w.flush();
            } catch (IOException e) {
                throw new JaxmppException("Write failed", e);
            }
        }
    }

    private void readLoop(Socket s, BufferedReader in) {
        try {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.isEmpty()) {
                    continue;
                }
                Element element;
                try {
                    element = XmlCodec.parse(line);
                } catch (JaxmppException e) {
                    LOG.log(Level.WARNING, "Bad stanza from server: " + line, e);
                    continue;
                }
                String name;
                try {
                    name = element.getName();
                } catch (JaxmppException e) {
                    continue;
                }
                if (("success".equals(name) || "failure".equals(name)) && authLatch != null && authLatch.getCount() > 0) {
                    authAnswer = element;
                    authLatch.countDown();
                    continue;
                }
                try {
                    processReceived(element);
                } catch (Exception e) {
                    LOG.log(Level.WARNING, "Stanza processing failed: " + line, e);
                }
            }
        } catch (IOException e) {
            // the socket was closed
        }
        if (socket == s) {
            closeSocket();
            connectionClosed();
        }
    }

    private synchronized void closeSocket() {
        Socket s = socket;
        socket = null;
        out = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
                // closing anyway
            }
        }
        if (authLatch != null) {
            authLatch.countDown();
        }
    }

    private void connectionClosed() {
        boolean wasLoggedIn = loggedIn;
        loggedIn = false;
        callbacks.clear();
        setState(Connector.State.disconnected);
        eventBus.fire(new Connector.DisconnectedHandler.DisconnectedEvent(sessionObject));
        if (wasLoggedIn) {
            eventBus.fire(new LoggedOutHandler.LoggedOutEvent(sessionObject));
        }
    }
}
