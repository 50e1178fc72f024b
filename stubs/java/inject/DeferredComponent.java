// Stand-in for a Firebase deferred component (R8-renamed internal).
package inject;

public final class DeferredComponent {

    private DeferredComponent() {
    }

    /** Called when the component becomes available. */
    public interface Handler {

        void onAvailable(ComponentProvider provider);
    }
}
