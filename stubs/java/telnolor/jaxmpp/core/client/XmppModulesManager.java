// Stand-in for the XMPP client library's module registry (telnolor.jaxmpp).
package telnolor.jaxmpp.core.client;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import telnolor.jaxmpp.core.client.exceptions.JaxmppException;
import telnolor.jaxmpp.core.client.xml.Element;

public class XmppModulesManager implements ModuleProvider {

    private final Context context;
    private final List<XmppModule> modules = new CopyOnWriteArrayList<>();

    public XmppModulesManager(Context context) {
        this.context = context;
    }

    public <T extends XmppModule> T register(T module) {
        if (module instanceof ContextAware) {
            ((ContextAware) module).setContext(context);
        }
        modules.add(module);
        return module;
    }

    @Override
    public <T extends XmppModule> T getModule(Class<T> moduleClass) {
        for (XmppModule module : modules) {
            if (moduleClass.isInstance(module)) {
                return moduleClass.cast(module);
            }
        }
        return null;
    }

    public List<XmppModule> getModules() {
        return new ArrayList<>(modules);
    }

    /** Hands the element to every module whose criteria match it; true when one did. */
    public boolean process(Element element) throws JaxmppException {
        boolean handled = false;
        for (XmppModule module : modules) {
            if (module.getCriteria() != null && module.getCriteria().match(element)) {
                module.process(element);
                handled = true;
            }
        }
        return handled;
    }
}
