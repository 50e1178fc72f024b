// Stand-in for Firebase's library-version component (R8-renamed internal).
package versions;

public final class VersionComponent {

    private VersionComponent() {
    }

    /** Reads a library version from a context. */
    public interface VersionExtractor {

        String extract(Object context);
    }

    /** Reads a library version from a context. */
    public interface Extractor {

        String extract(Object context);
    }
}
