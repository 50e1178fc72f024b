package app.messaging;

import telnolor.jaxmpp.core.client.AsyncCallback;
import telnolor.jaxmpp.core.client.XMPPException;
import telnolor.jaxmpp.core.client.exceptions.JaxmppException;
import telnolor.jaxmpp.core.client.xmpp.stanzas.Stanza;

/**
 * Carbons are marked off and the client is disconnected on error, success and timeout alike; the
 * reply itself is never inspected.
 */
public final class ResetCallback implements AsyncCallback {
    public final XmppMessageWrapper this$0;

    public ResetCallback(XmppMessageWrapper xmppMessageWrapper) {
        this.this$0 = xmppMessageWrapper;
    }

    @Override // telnolor.jaxmpp.core.client.AsyncCallback
    public final void onError(Stanza stanza, XMPPException.ErrorCondition errorCondition) throws JaxmppException {
        this.this$0.carbonsEnabled.set(false);
        this.this$0.disconnectClient();
    }

    @Override // telnolor.jaxmpp.core.client.AsyncCallback
    public final void onSuccess(Stanza stanza) throws JaxmppException {
        this.this$0.carbonsEnabled.set(false);
        this.this$0.disconnectClient();
    }

    @Override // telnolor.jaxmpp.core.client.AsyncCallback
    public final void onTimeout() throws JaxmppException {
        this.this$0.carbonsEnabled.set(false);
        this.this$0.disconnectClient();
    }
}
