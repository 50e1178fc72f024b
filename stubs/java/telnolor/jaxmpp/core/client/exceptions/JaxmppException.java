// Stand-in for the XMPP client library's base exception (telnolor.jaxmpp, renamed jaxmpp).
package telnolor.jaxmpp.core.client.exceptions;

public class JaxmppException extends Exception {

    public JaxmppException() {
    }

    public JaxmppException(String message) {
        super(message);
    }

    public JaxmppException(String message, Throwable cause) {
        super(message, cause);
    }

    public JaxmppException(Throwable cause) {
        super(cause);
    }
}
