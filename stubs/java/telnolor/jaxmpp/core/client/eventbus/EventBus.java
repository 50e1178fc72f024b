// Stand-in for the XMPP client library's event bus (telnolor.jaxmpp): handlers by event class,
// called on the thread that fires the event.
package telnolor.jaxmpp.core.client.eventbus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EventBus {

    private static final Logger LOG = Logger.getLogger(EventBus.class.getName());

    private final Map<Class<?>, List<EventHandler>> handlers = new ConcurrentHashMap<>();

    public <H extends EventHandler> void addHandler(Class<? extends JaxmppEvent<H>> type, H handler) {
        handlers.computeIfAbsent(type, k -> new CopyOnWriteArrayList<>()).add(handler);
    }

    public <H extends EventHandler> void remove(Class<? extends JaxmppEvent<H>> type, H handler) {
        List<EventHandler> list = handlers.get(type);
        if (list != null) {
            list.remove(handler);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void fire(JaxmppEvent<?> event) {
        List<EventHandler> list = handlers.get(event.getClass());
        if (list == null) {
            return;
        }
        for (EventHandler handler : new ArrayList<>(list)) {
            try {
                ((JaxmppEvent) event).dispatch(handler);
            } catch (Exception e) {
                LOG.log(Level.WARNING, "Handler failed for " + event.getClass().getSimpleName(), e);
            }
        }
    }
}
