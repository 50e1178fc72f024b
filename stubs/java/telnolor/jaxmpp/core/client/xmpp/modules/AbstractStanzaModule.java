// Stand-in for the XMPP client library's stanza module base (telnolor.jaxmpp).
package telnolor.jaxmpp.core.client.xmpp.modules;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import telnolor.jaxmpp.core.client.AsyncCallback;
import telnolor.jaxmpp.core.client.Context;
import telnolor.jaxmpp.core.client.ContextAware;
import telnolor.jaxmpp.core.client.XmppModule;
import telnolor.jaxmpp.core.client.eventbus.JaxmppEvent;
import telnolor.jaxmpp.core.client.exceptions.JaxmppException;
import telnolor.jaxmpp.core.client.xml.Element;
import telnolor.jaxmpp.core.client.xmpp.stanzas.Stanza;

public abstract class AbstractStanzaModule<T extends Stanza> implements XmppModule, ContextAware {

    protected Context context;

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    protected void fireEvent(JaxmppEvent<?> event) {
        context.getEventBus().fire(event);
    }

    protected void write(Element stanza) throws JaxmppException {
        context.getWriter().write(stanza);
    }

    protected void write(Element stanza, AsyncCallback callback) throws JaxmppException {
        context.getWriter().write(stanza, callback);
    }

    @Override
    public void process(Element element) throws JaxmppException {
        process(wrap(element));
    }

    public abstract void process(T stanza) throws JaxmppException;

    /** Wraps the element in the stanza class this module is declared for. */
    @SuppressWarnings("unchecked")
    protected T wrap(Element element) throws JaxmppException {
        Class<?> stanzaClass = stanzaClass();
        if (stanzaClass == null || stanzaClass.isInstance(element)) {
            return (T) Stanza.create(element);
        }
        Element raw = element instanceof Stanza ? ((Stanza) element).getWrappedElement() : element;
        try {
            return (T) stanzaClass.getConstructor(Element.class).newInstance(raw);
        } catch (ReflectiveOperationException e) {
            return (T) Stanza.create(element);
        }
    }

    private Class<?> stanzaClass() {
        Type type = getClass().getGenericSuperclass();
        while (type != null) {
            if (type instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (arg instanceof Class && Stanza.class.isAssignableFrom((Class<?>) arg)
                        && java.lang.reflect.Modifier.isAbstract(((Class<?>) arg).getModifiers()) == false) {
                    return (Class<?>) arg;
                }
                type = ((Class<?>) ((ParameterizedType) type).getRawType()).getGenericSuperclass();
            } else if (type instanceof Class) {
                type = ((Class<?>) type).getGenericSuperclass();
            } else {
                return null;
            }
        }
        return null;
    }
}
