// Stand-in for Firebase's library-version components (R8-renamed internal).
package versions;

public final class VersionComponents {

    private VersionComponents() {
    }

    /** Reads a library version from a context. */
    public interface VersionReader {

        String a(Object context);
    }
}
