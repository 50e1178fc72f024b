// Stand-in for the XMPP client library's connection settings (telnolor.jaxmpp).
package telnolor.jaxmpp.j2se;

import telnolor.jaxmpp.core.client.SessionObject;

public class ConnectionConfiguration {

    public static final String SERVER_HOST = "socket#ServerHost";
    public static final String SERVER_PORT = "socket#ServerPort";
    public static final String BOSH_SERVICE = "BOSH#SERVICE_URL_KEY";
    public static final String CONNECTION_TYPE = "CONNECTION_TYPE";

    private final SessionObject sessionObject;

    ConnectionConfiguration(SessionObject sessionObject) {
        this.sessionObject = sessionObject;
    }

    public void setBoshService(String url) {
        sessionObject.setProperty(BOSH_SERVICE, url);
    }

    public void setConnectionType(ConnectionType type) {
        sessionObject.setProperty(CONNECTION_TYPE, type);
    }

    public void setPort(int port) {
        sessionObject.setProperty(SERVER_PORT, port);
    }

    public void setServer(String server) {
        sessionObject.setProperty(SERVER_HOST, server);
    }

    public enum ConnectionType {
        bosh,
        socket,
        websocket
    }
}
