// Stand-in for the XMPP client library's extendable module base (telnolor.jaxmpp).
package telnolor.jaxmpp.core.client.xmpp.modules;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import telnolor.jaxmpp.core.client.xmpp.stanzas.Stanza;

public abstract class AbstractStanzaExtendableModule<T extends Stanza> extends AbstractStanzaModule<T> {

    private final ExtensionsChain extensionsChain = new ExtensionsChain();

    public void addExtension(Extension extension) {
        extensionsChain.addExtension(extension);
    }

    public ExtensionsChain getExtensionChain() {
        return extensionsChain;
    }

    protected String[] getFeaturesWithExtensions(String[] features) {
        List<String> result = new ArrayList<>();
        if (features != null) {
            result.addAll(Arrays.asList(features));
        }
        for (Extension extension : extensionsChain.getExtensions()) {
            if (extension.getFeatures() != null) {
                result.addAll(Arrays.asList(extension.getFeatures()));
            }
        }
        return result.toArray(new String[0]);
    }
}
