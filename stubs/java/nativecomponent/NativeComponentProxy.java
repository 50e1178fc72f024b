// Stand-in for Crashlytics' deferred native component (R8-renamed internal).
package nativecomponent;

import java.util.concurrent.atomic.AtomicReference;

public final class NativeComponentProxy {

    public final AtomicReference<NativeComponent> availableComponent = new AtomicReference<>();
}
