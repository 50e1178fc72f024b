// Stand-in for the XMPP client library's module extension list (telnolor.jaxmpp).
package telnolor.jaxmpp.core.client.xmpp.modules;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExtensionsChain {

    private final List<Extension> extensions = new CopyOnWriteArrayList<>();

    public void addExtension(Extension extension) {
        extensions.add(extension);
    }

    public <T extends Extension> T getExtension(Class<T> extensionClass) {
        for (Extension extension : extensions) {
            if (extensionClass.isInstance(extension)) {
                return extensionClass.cast(extension);
            }
        }
        return null;
    }

    public List<Extension> getExtensions() {
        return new ArrayList<>(extensions);
    }

    public void removeExtension(Extension extension) {
        extensions.remove(extension);
    }
}
