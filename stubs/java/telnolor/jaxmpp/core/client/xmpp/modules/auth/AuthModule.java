// Stand-in for the XMPP client library's authentication events (telnolor.jaxmpp). The stand-in
// client authenticates with one <auth jid password resource/> exchange.
package telnolor.jaxmpp.core.client.xmpp.modules.auth;

import telnolor.jaxmpp.core.client.SessionObject;
import telnolor.jaxmpp.core.client.eventbus.EventHandler;
import telnolor.jaxmpp.core.client.eventbus.JaxmppEvent;
import telnolor.jaxmpp.core.client.exceptions.JaxmppException;

public class AuthModule {

    public interface AuthStartHandler extends EventHandler {

        void onAuthStart(SessionObject sessionObject);

        class AuthStartEvent extends JaxmppEvent<AuthStartHandler> {

            public AuthStartEvent(SessionObject sessionObject) {
                super(sessionObject);
            }

            @Override
            public void dispatch(AuthStartHandler handler) {
                handler.onAuthStart(sessionObject);
            }
        }
    }

    public interface AuthSuccessHandler extends EventHandler {

        void onAuthSuccess(SessionObject sessionObject) throws JaxmppException;

        class AuthSuccessEvent extends JaxmppEvent<AuthSuccessHandler> {

            public AuthSuccessEvent(SessionObject sessionObject) {
                super(sessionObject);
            }

            @Override
            public void dispatch(AuthSuccessHandler handler) throws JaxmppException {
                handler.onAuthSuccess(sessionObject);
            }
        }
    }

    public interface AuthFailedHandler extends EventHandler {

        void onAuthFailed(SessionObject sessionObject, SaslModule.SaslError error) throws JaxmppException;

        class AuthFailedEvent extends JaxmppEvent<AuthFailedHandler> {

            private final SaslModule.SaslError error;

            public AuthFailedEvent(SessionObject sessionObject, SaslModule.SaslError error) {
                super(sessionObject);
                this.error = error;
            }

            @Override
            public void dispatch(AuthFailedHandler handler) throws JaxmppException {
                handler.onAuthFailed(sessionObject, error);
            }
        }
    }
}
