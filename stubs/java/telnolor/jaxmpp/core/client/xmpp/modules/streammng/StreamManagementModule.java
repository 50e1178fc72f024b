// Stand-in for the XMPP client library's XEP-0198 stream management (telnolor.jaxmpp). The
// loopback messaging server does not offer it, so it is never available and its events are
// never fired.
package telnolor.jaxmpp.core.client.xmpp.modules.streammng;

import java.util.List;

import telnolor.jaxmpp.core.client.SessionObject;
import telnolor.jaxmpp.core.client.XMPPException;
import telnolor.jaxmpp.core.client.eventbus.EventHandler;
import telnolor.jaxmpp.core.client.eventbus.JaxmppEvent;
import telnolor.jaxmpp.core.client.exceptions.JaxmppException;
import telnolor.jaxmpp.core.client.xml.Element;

public class StreamManagementModule {

    public static final String AVAILABLE_KEY = "urn:xmpp:sm:3#AVAILABLE";
    public static final String ACK_ENABLED_KEY = "urn:xmpp:sm:3#ACK_ENABLED";

    public static boolean isAckEnabled(SessionObject sessionObject) {
        return Boolean.TRUE.equals(sessionObject.getProperty(ACK_ENABLED_KEY));
    }

    public static boolean isStreamManagementAvailable(SessionObject sessionObject) {
        return Boolean.TRUE.equals(sessionObject.getProperty(AVAILABLE_KEY));
    }

    public interface StreamManagementEnabledHandler extends EventHandler {

        void onStreamManagementEnabled(SessionObject sessionObject, Boolean resume, String resumeId);

        class StreamManagementEnabledEvent extends JaxmppEvent<StreamManagementEnabledHandler> {

            private final Boolean resume;
            private final String resumeId;

            public StreamManagementEnabledEvent(SessionObject sessionObject, Boolean resume, String resumeId) {
                super(sessionObject);
                this.resume = resume;
                this.resumeId = resumeId;
            }

            @Override
            public void dispatch(StreamManagementEnabledHandler handler) {
                handler.onStreamManagementEnabled(sessionObject, resume, resumeId);
            }
        }
    }

    public interface StreamManagementFailedHandler extends EventHandler {

        void onStreamManagementFailed(SessionObject sessionObject, XMPPException.ErrorCondition condition);

        class StreamManagementFailedEvent extends JaxmppEvent<StreamManagementFailedHandler> {

            private final XMPPException.ErrorCondition condition;

            public StreamManagementFailedEvent(SessionObject sessionObject, XMPPException.ErrorCondition condition) {
                super(sessionObject);
                this.condition = condition;
            }

            @Override
            public void dispatch(StreamManagementFailedHandler handler) {
                handler.onStreamManagementFailed(sessionObject, condition);
            }
        }
    }

    public interface UnacknowledgedHandler extends EventHandler {

        void onUnacknowledged(SessionObject sessionObject, List<Element> elements) throws JaxmppException;

        class UnacknowledgedEvent extends JaxmppEvent<UnacknowledgedHandler> {

            private final List<Element> elements;

            public UnacknowledgedEvent(SessionObject sessionObject, List<Element> elements) {
                super(sessionObject);
                this.elements = elements;
            }

            @Override
            public void dispatch(UnacknowledgedHandler handler) throws JaxmppException {
                handler.onUnacknowledged(sessionObject, elements);
            }
        }
    }
}
