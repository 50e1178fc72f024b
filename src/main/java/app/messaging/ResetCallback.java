/*
 * Response handler for an asynchronous request that treats every outcome the same way. Whether the
 * server answers with success, answers with an error or does not answer before the timeout, it
 * marks carbons as disabled on the wrapper and then disconnects the client.
 */
package app.messaging;

import telnolor.jaxmpp.core.client.AsyncCallback;
import telnolor.jaxmpp.core.client.XMPPException;
import telnolor.jaxmpp.core.client.exceptions.JaxmppException;
import telnolor.jaxmpp.core.client.xmpp.stanzas.Stanza;

public final class ResetCallback implements AsyncCallback {
    public final XmppMessageWrapper wrapper;

    public ResetCallback(XmppMessageWrapper xmppMessageWrapper) {
        this.wrapper = xmppMessageWrapper;
    }

    @Override // telnolor.jaxmpp.core.client.AsyncCallback
    public final void onError(Stanza stanza, XMPPException.ErrorCondition errorCondition) throws JaxmppException {
        this.wrapper.carbonsEnabled.set(false);
        this.wrapper.disconnectClient();
    }

    @Override // telnolor.jaxmpp.core.client.AsyncCallback
    public final void onSuccess(Stanza stanza) throws JaxmppException {
        this.wrapper.carbonsEnabled.set(false);
        this.wrapper.disconnectClient();
    }

    @Override // telnolor.jaxmpp.core.client.AsyncCallback
    public final void onTimeout() throws JaxmppException {
        this.wrapper.carbonsEnabled.set(false);
        this.wrapper.disconnectClient();
    }
}
