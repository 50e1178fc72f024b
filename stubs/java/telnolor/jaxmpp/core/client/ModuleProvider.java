// Stand-in for the XMPP client library's module lookup (telnolor.jaxmpp).
package telnolor.jaxmpp.core.client;

public interface ModuleProvider {

    <T extends XmppModule> T getModule(Class<T> moduleClass);
}
