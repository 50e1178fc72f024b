/*
 * Records on the wrapper whether an asynchronous request succeeded, through its carbonsEnabled
 * flag. Only a success response sets the flag true; an error response or a timeout sets it false,
 * so the flag is left false after any failed attempt.
 */
package app.messaging;

import java.util.Objects;

import telnolor.jaxmpp.core.client.AsyncCallback;
import telnolor.jaxmpp.core.client.XMPPException;
import telnolor.jaxmpp.core.client.exceptions.JaxmppException;
import telnolor.jaxmpp.core.client.xmpp.stanzas.Stanza;

import com.gartabex.util.LogHelper;

public final class StatusCallback implements AsyncCallback {
    public final XmppMessageWrapper.LoggedInListener listener;

    public StatusCallback(XmppMessageWrapper.LoggedInListener loggedInListener) {
        this.listener = loggedInListener;
    }

    @Override // telnolor.jaxmpp.core.client.AsyncCallback
    public final void onError(Stanza stanza, XMPPException.ErrorCondition errorCondition) throws JaxmppException {
        // The stanza and the error condition are converted to strings for the debug log; the
        // results are not kept.
        stanza.getAsString();
        Objects.toString(errorCondition);
        LogHelper.logDebug();
        this.listener.outer.carbonsEnabled.set(false);
    }

    @Override // telnolor.jaxmpp.core.client.AsyncCallback
    public final void onSuccess(Stanza stanza) throws JaxmppException {
        stanza.getAsString();
        LogHelper.logDebug();
        this.listener.outer.carbonsEnabled.set(true);
    }

    @Override // telnolor.jaxmpp.core.client.AsyncCallback
    public final void onTimeout() throws JaxmppException {
        LogHelper.logDebug();
        this.listener.outer.carbonsEnabled.set(false);
    }
}
