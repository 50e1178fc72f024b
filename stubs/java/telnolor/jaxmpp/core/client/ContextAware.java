// Stand-in for the XMPP client library's context injection (telnolor.jaxmpp).
package telnolor.jaxmpp.core.client;

public interface ContextAware {

    void setContext(Context context);
}
