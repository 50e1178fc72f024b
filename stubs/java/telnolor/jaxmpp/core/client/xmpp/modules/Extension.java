// Part of the stand-in XMPP client library (telnolor.jaxmpp): a hook of an extendable module.
package telnolor.jaxmpp.core.client.xmpp.modules;

public interface Extension {

    String[] getFeatures();
}
